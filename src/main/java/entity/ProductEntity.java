package entity;

import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ProductImageDTO;

import java.util.ArrayList;
import java.util.List;

/** A product as the local store holds it, with the texts the details screen shows. */
public class ProductEntity {

    private final ProductDTO product;

    public ProductEntity(ProductDTO product) {
        this.product = product;
    }

    public Long getId() {
        return product.getId();
    }

    public ProductDTO getProduct() {
        return product;
    }

    public String getImage() {
        return product.getImage();
    }

    /** The paths of the product's pictures. */
    public List<String> getImages() {
        List<String> images = new ArrayList<>();
        if (product.getImageList() != null) {
            for (ProductImageDTO image : product.getImageList()) {
                if (image != null) images.add(image.getImage());
            }
        }
        return images;
    }
}
