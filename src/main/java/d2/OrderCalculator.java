package d2;

import android.content.Context;

import com.dalveno.generic.dto.OrderDetailsBaseDTO;

import java.util.Locale;

import helper.ProductHelper;

/**
 * Prices an order line: price × quantity less its discount (a percentage of that, or an amount per
 * counted unit); VAT (per unit) is added when a VAT setting is on, on the discounted price when
 * that setting is. The subtotal is before the discount unless the subtotal setting says otherwise.
 */
public class OrderCalculator {

    public static OrderDetailsBaseDTO calculateItem(OrderDetailsBaseDTO item, boolean primary, boolean forDealer, boolean discountInPercent,
                                                    boolean vatOnDeclaredPrice, boolean vatOnDiscountedPrice, boolean subTotalWithDiscount,
                                                    boolean round) {
        double quantity = item.getQuantity() == null ? 0 : item.getQuantity();
        double price = item.getPrice() == null ? 0 : item.getPrice();
        double discount = item.getDiscount() == null ? 0 : item.getDiscount();
        double gross = price * quantity;
        double discountAmount = discountInPercent ? gross * discount / 100.0 : discount * quantity;
        double vat = 0;
        if ((vatOnDeclaredPrice || vatOnDiscountedPrice) && item.getVat() != null) {
            vat = item.getVat() * quantity;
            if (vatOnDiscountedPrice && gross > 0) vat = vat * (gross - discountAmount) / gross;
        }
        double total = gross - discountAmount + vat;
        if (round) {
            discountAmount = Math.round(discountAmount * 100) / 100.0;
            total = Math.round(total * 100) / 100.0;
        }
        item.setDiscountAmount(discountAmount);
        item.setSubTotal(subTotalWithDiscount ? gross - discountAmount : gross);
        item.setTotalAmount(total);
        return item;
    }

    /** What the line's quantity counts (UNIT, PACK or VOLUME): its own type, else the product's for the kind of order. */
    public static String getQuantityKey(OrderDetailsBaseDTO item, boolean primary, boolean forDealer, boolean fallBackToProduct) {
        if (item.getQuantityType() != null || !fallBackToProduct) return item.getQuantityType();
        return ProductHelper.getQuantityType(item.getProduct(), primary, forDealer);
    }

    /** A volume with up to three decimals. */
    public static String formatAmount(Context context, Double amount) {
        return amount == null ? "" : String.format(Locale.US, "%.3f", amount);
    }
}
