package helper;

import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ProductImageDTO;

/** Product display helpers. */
public class ProductHelper {

    /** The product's own picture, else the first of its picture list; null when it has none. */
    public static String getImagePath(ProductDTO product) {
        if (product == null) return null;
        if (product.getImage() != null && !product.getImage().trim().isEmpty()) return product.getImage();
        if (product.getImageList() != null) {
            for (ProductImageDTO image : product.getImageList()) {
                if (image != null && image.getImage() != null && !image.getImage().trim().isEmpty()) return image.getImage();
            }
        }
        return null;
    }
}
