package u1;

import java.io.Serializable;

/** A product the retailer returns with an order: its product id, name, retailer price and quantity. */
public class ReturnItem implements Serializable {

    private Long id;
    private String name;
    private Double price;
    private Double quantity;

    public ReturnItem(Long id, String name, Double price) {
        this.id = id;
        this.name = name;
        this.price = price;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getPrice() {
        return price;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }
}
