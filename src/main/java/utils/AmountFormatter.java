package utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Amounts as the screens show them: grouped thousands and two decimals. */
public class AmountFormatter {

    public static String format(Double amount) {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(amount == null ? 0.0 : amount);
    }
}
