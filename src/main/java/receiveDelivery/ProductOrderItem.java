package receiveDelivery;

import com.dalveno.generic.dto.ProductDTO;
import java.io.Serializable;

/**
 * A product in a selection, with its quantity; deleted marks an entry the user took out of the
 * selection. In a serial picker it is one unit, its serials joined by a comma.
 */
public class ProductOrderItem implements Serializable {

    private Long id;
    private ProductDTO product;
    private Integer quantity;
    private Boolean deleted;
    private String serials;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ProductDTO getProduct() {
        return product;
    }

    public void setProduct(ProductDTO product) {
        this.product = product;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }


    public String getSerials() {
        return serials;
    }

    public void setSerials(String serials) {
        this.serials = serials;
    }
}
