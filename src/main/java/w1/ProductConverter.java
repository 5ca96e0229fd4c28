package w1;

import com.dalveno.generic.dto.ProductDTO;

import u1.ProductItem;

/** Turns a grid item back into the product that order lines carry. */
public class ProductConverter {

    public static ProductDTO toProductDTO(ProductItem item) {
        if (item == null) return null;
        ProductDTO product = new ProductDTO();
        product.setId(item.getId());
        product.setName(item.getName());
        product.setPrice(item.getPrice());
        product.setDistributorPrice(item.getDistributorPrice());
        product.setDiscount(item.getDiscount());
        product.setUnitName(item.getUnitName());
        return product;
    }
}
