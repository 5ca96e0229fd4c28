package helper;

import android.content.Context;

import enums.QuantityType;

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

    /** How the kind of order counts the product (UNIT, PACK or VOLUME); UNIT when the product does not say. */
    public static String getQuantityType(ProductDTO product, boolean primary, boolean forDealer) {
        if (product == null) return QuantityType.UNIT.getName();
        String type = forDealer ? (primary ? product.getDealerOrderQuantityType() : product.getRetailerOrderQuantity())
                : (primary ? product.getDistributorOrderQuantity() : product.getRetailerOrderQuantity());
        return type == null ? QuantityType.UNIT.getName() : type;
    }

    /** The product as a line shows it: its name and code. */
    public static String getProductLabel(Context context, ProductDTO product) {
        return product.getCode() == null ? product.getName() : product.getName() + " (" + product.getCode() + ")";
    }

    /** The unit the kind of order counts the product in, for example "Pack (24 pcs)". */
    public static String getMeasurementLabel(ProductDTO product, boolean primary, boolean forDealer) {
        String type = getQuantityType(product, primary, forDealer);
        if (QuantityType.PACK.getName().equals(type)) {
            return product.getMeasurementUnitForPack() != null ? product.getMeasurementUnitForPack() : QuantityType.PACK.getDisplayName();
        }
        if (QuantityType.VOLUME.getName().equals(type)) {
            return product.getMeasurementUnit() != null ? product.getMeasurementUnit() : QuantityType.VOLUME.getDisplayName();
        }
        return product.getMeasurementUnitForUnit() != null ? product.getMeasurementUnitForUnit() : QuantityType.UNIT.getDisplayName();
    }

    /** The quantity dialog's title: the product's name and the unit it is counted in. */
    public static String getTitleName(ProductDTO product, boolean primary, boolean forDealer) {
        return product.getName() + " (" + getMeasurementLabel(product, primary, forDealer) + ")";
    }

    /** The discount a new line starts from: the product's default for the kind of order, as a percentage or an amount. */
    public static Double getDefaultDiscount(ProductDTO product, boolean primary, boolean forDealer, boolean inPercent) {
        if (forDealer) return inPercent ? product.getDefaultDiscountForDealer() : product.getDefaultDiscountAmountForDealer();
        if (primary) return inPercent ? product.getDefaultDiscountForDistributor() : product.getDefaultDiscountAmountForDistributor();
        return inPercent ? product.getDefaultDiscount() : product.getDefaultDiscountAmountForRetailer();
    }
}
