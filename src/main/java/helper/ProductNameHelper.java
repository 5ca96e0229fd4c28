package helper;

import android.content.Context;

import com.dalveno.generic.dto.ProductDTO;

import utils.UiUtils;

/** A product as the order lines name it: its name, with its code when it has one. */
public class ProductNameHelper {

    public static String getDisplayName(Context context, ProductDTO product) {
        if (product == null) return UiUtils.getDisplayText(context, null);
        String name = UiUtils.getDisplayText(context, product.getName());
        return product.getCode() == null || product.getCode().isEmpty() ? name : name + " (" + product.getCode() + ")";
    }
}
