package model;

import com.dalveno.generic.dto.OrderDetailsBaseDTO;
import com.dalveno.generic.dto.ProductDTO;
import java.io.Serializable;
import java.util.ArrayList;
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

    /** A form's lines with this selection: a picked product already on a line takes the picked quantity, the others come as new lines; a picked line's amount is left for the form to work out. */
    public List<OrderDetailsBaseDTO> addTo(List<OrderDetailsBaseDTO> lines) {
        List<OrderDetailsBaseDTO> merged = lines == null ? new ArrayList<>() : new ArrayList<>(lines);
        for (int i = 0; productList != null && i < productList.size(); i++) {
            OrderDetailsBaseDTO line = null;
            for (OrderDetailsBaseDTO l : merged) if (productList.get(i).equals(l.getProduct())) line = l;
            if (line == null) {
                line = new OrderDetailsBaseDTO();
                line.setProduct(productList.get(i));
                merged.add(line);
            }
            line.setQuantity(quantityList.get(i).doubleValue());
            line.setSubTotal(null);
        }
        return merged;
    }
}
