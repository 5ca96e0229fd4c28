package model;

import com.dalveno.generic.dto.ProductDTO;
import java.io.Serializable;
import java.util.List;

/** What the multiple product selection returns: the picked products and, at the same positions, their quantities. */
public class OrderData implements Serializable {

    private List<ProductDTO> productList;
    private List<Integer> quantityList;

    public List<ProductDTO> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductDTO> productList) {
        this.productList = productList;
    }

    public List<Integer> getQuantityList() {
        return quantityList;
    }

    public void setQuantityList(List<Integer> quantityList) {
        this.quantityList = quantityList;
    }

}
