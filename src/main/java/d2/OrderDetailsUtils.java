package d2;

import com.dalveno.generic.dto.OrderDetailsBaseDTO;
import com.dalveno.generic.dto.ProductDTO;

/** Computes an order line's amount from its product's price, quantity and discount. */
public class OrderDetailsUtils {

    /** total = quantity x (price - discount), with the distributor price for distributor orders. */
    public static OrderDetailsBaseDTO calculateAmounts(OrderDetailsBaseDTO detail, boolean isDistributor, boolean isReturn,
                                                       boolean useDiscount, boolean useTax, boolean useSchemeRate,
                                                       boolean showStock, boolean useBonus) {
        ProductDTO product = detail.getProduct();
        Double price = isDistributor ? product.getDistributorPrice() : product.getPrice();
        double discount = useDiscount && detail.getDiscount() != null ? detail.getDiscount() : 0.0;
        double quantity = detail.getQuantity() == null ? 0.0 : detail.getQuantity();
        detail.setTotalAmount(quantity * ((price == null ? 0.0 : price) - discount));
        return detail;
    }
}
