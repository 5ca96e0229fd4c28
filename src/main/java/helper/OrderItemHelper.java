package helper;

import android.content.Context;

import com.dalveno.generic.dto.OrderDetailsBaseDTO;

import utils.UiUtils;

/** An order line's quantity as the order screens show it: the number and the product's unit. */
public class OrderItemHelper {

    /**
     * The unit the line is counted in (the product's unit name). The order kind and the full-name
     * flag are the callers' context; every kind counts in the product's unit here.
     */
    public static String getUnitLabel(OrderDetailsBaseDTO line, boolean isPrimary, boolean forDealer, boolean fullName) {
        return line == null || line.getProduct() == null ? null : line.getProduct().getUnitName();
    }

    public static double getQuantity(OrderDetailsBaseDTO line) {
        return line == null || line.getQuantity() == null ? 0 : line.getQuantity();
    }

    /** "12 pcs": whole numbers only when quantities cannot be fractional. */
    public static String getQuantityText(Context context, OrderDetailsBaseDTO line, boolean wholeOnly) {
        double quantity = getQuantity(line);
        String number = wholeOnly ? String.valueOf(Math.round(quantity)) : UiUtils.formatNumber(context, quantity);
        String unit = getUnitLabel(line, false, false, false);
        return unit == null ? number : number + " " + unit;
    }
}
