package d2;

import com.dalveno.generic.dto.ProductDTO;

import u1.ProductItem;

/** A product's image, unit and discount as an order uses them. */
public class ProductUtils {

    public static String getImageUrl(ProductItem item) {
        return item == null ? null : item.getImageUrl();
    }

    public static String getUnitName(ProductDTO product, boolean isDistributor, boolean isReturn) {
        return product == null ? null : product.getUnitName();
    }

    /** The product's discount per unit, or 0 when discounts are not used. */
    public static Double getDiscount(ProductDTO product, boolean isDistributor, boolean isReturn, boolean useDiscount) {
        return useDiscount && product != null && product.getDiscount() != null ? product.getDiscount() : 0.0;
    }
}
