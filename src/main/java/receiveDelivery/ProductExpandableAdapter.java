/*
 * A Serializable cart that order screens pass between each other, holding an order id, a customer,
 * a distributor and the order lines. The of factory fills it from a SecondaryOrderDTO, and the
 * plain accessors read and replace each part. getProductList hands out the list itself, so callers
 * edit the cart's lines in place.
 */
package receiveDelivery;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.OrderDetailsBaseDTO;
import com.dalveno.generic.dto.SecondaryOrderDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The cart of an order being edited or invoiced: its order id, retailer, distributor and lines. */
public class ProductExpandableAdapter implements Serializable {

    private Long orderId;
    private CustomerDTO customer;
    private DistributorDTO distributor;
    /**
     * Starts as an empty list, so a new cart, or one made from an order without lines, gives an
     * empty list rather than null.
     */
    private List<OrderDetailsBaseDTO> productList = new ArrayList<>();

    /** The cart of a stored order: its id, retailer, distributor and (a copy of) its lines. */
    public static ProductExpandableAdapter of(SecondaryOrderDTO order) {
        ProductExpandableAdapter cart = new ProductExpandableAdapter();
        // A null order gives an empty cart: null id, customer and distributor, and no lines.
        if (order != null) {
            cart.setOrderId(order.getId());
            cart.setCustomer(order.getCustomer());
            cart.setDistributor(order.getDistributor());
            // The lines go into a new ArrayList, so adding or removing cart lines leaves the
            // order's own list alone; the line objects themselves are shared.
            if (order.getSecondaryOrderDetailList() != null) cart.setProductList(new ArrayList<>(order.getSecondaryOrderDetailList()));
        }
        return cart;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public CustomerDTO getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    public DistributorDTO getDistributor() {
        return distributor;
    }

    public void setDistributor(DistributorDTO distributor) {
        this.distributor = distributor;
    }

    public List<OrderDetailsBaseDTO> getProductList() {
        return productList;
    }

    /**
     * Keeps the given list itself, not a copy, and accepts null.
     */
    public void setProductList(List<OrderDetailsBaseDTO> productList) {
        this.productList = productList;
    }
}
