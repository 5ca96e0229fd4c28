package utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.view.View;
import android.widget.Toast;

import com.dalveno.rtm.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import pdf.PdfElement;

/** Small view and text helpers shared by the screens. */
public class UiUtils {

    /** The string with its arguments put in: a missing value shows as a dash, a yes/no value as Yes or No. */
    public static String formatString(Context context, int formatRes, Object... args) {
        Object[] shown = args == null ? new Object[0] : args.clone();
        for (int i = 0; i < shown.length; i++) {
            if (shown[i] == null) shown[i] = context.getString(R.string.common_placeholder);
            else if (shown[i] instanceof Boolean) shown[i] = context.getString((Boolean) shown[i] ? R.string.common_yes : R.string.common_no);
        }
        return context.getString(formatRes, shown);
    }

    /** The text itself, or a dash when it is empty. */
    public static String getDisplayText(Context context, String text) {
        return text == null || text.trim().isEmpty() ? context.getString(R.string.common_placeholder) : text;
    }

    /** The string resource formatted with the arguments. */
    public static String getString(Context context, int res, Object... args) {
        return context.getString(res, args);
    }

    public static void showToast(Context context, int messageRes) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showDialog(Context context, int titleRes, String message) {
        new AlertDialog.Builder(context).setTitle(titleRes).setMessage(message)
                .setPositiveButton(R.string.common_ok, null).show();
    }

    public static void showDialog(Context context, int titleRes, int messageRes) {
        showDialog(context, titleRes, context.getString(messageRes));
    }

    /** A message with an OK button that runs onOk (null: just closes); cancelable says whether back closes it. */
    public static void showSuccessDialog(Context context, int titleRes, int messageRes, boolean cancelable, android.content.DialogInterface.OnClickListener onOk) {
        new android.app.AlertDialog.Builder(context).setTitle(titleRes).setMessage(messageRes).setCancelable(cancelable)
                .setPositiveButton(R.string.common_ok, onOk).show();
    }

    public static void showSuccessDialog(Context context, int titleRes, int messageRes) {
        showSuccessDialog(context, titleRes, messageRes, true, null);
    }

    /** Asks the question; Yes runs onYes, No runs onNo (null: just closes). */
    public static void showConfirmDialog(Context context, int titleRes, String message, android.content.DialogInterface.OnClickListener onYes,
                                         android.content.DialogInterface.OnClickListener onNo) {
        new android.app.AlertDialog.Builder(context).setTitle(titleRes).setMessage(message)
                .setPositiveButton(R.string.common_yes, onYes).setNegativeButton(R.string.common_no, onNo).show();
    }

    public static int indexOf(List<String> list, String value) {
        return list == null ? -1 : list.indexOf(value);
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** A quantity or count without trailing zeros: 3.0 as "3", 2.5 as "2.5". */
    public static String formatNumber(Context context, Number number) {
        if (number == null) return "";
        double value = number.doubleValue();
        return value == Math.rint(value) ? String.valueOf(number.longValue()) : String.valueOf(value);
    }

    /** A record's number as lists show it: "#12". */
    public static String formatId(Context context, Long id) {
        return id == null ? context.getString(R.string.common_placeholder) : "#" + id;
    }

    /** The server's date (and time) for the screen. */
    public static String formatDateTime(Context context, String text) {
        return DateUtils.formatDateTime(text);
    }

    /** A count with grouped thousands: 1200 as "1,200". */
    public static String formatCount(Context context, int count) {
        return String.format(java.util.Locale.US, "%,d", count);
    }

    /** An amount with two decimals, or the placeholder when there is none. */
    public static String formatAmount(Context context, Double amount) {
        return amount == null ? context.getString(R.string.common_placeholder) : String.format(java.util.Locale.US, "%,.2f", amount);
    }

    /** Writes a one-page PDF of the given size with the elements (bitmaps, else texts) at their positions. */
    public static boolean createPdf(Context context, String path, int width, int height, List<PdfElement> elements) {
        PdfDocument document = new PdfDocument();
        PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(width, height, 1).create());
        for (PdfElement element : elements) {
            if (element.getBitmap() != null) {
                page.getCanvas().drawBitmap(element.getBitmap(), element.getX(), element.getY(), element.getPaint());
            } else if (element.getText() != null) {
                page.getCanvas().drawText(element.getText(), element.getX(), element.getY(), element.getPaint());
            }
        }
        document.finishPage(page);
        try (FileOutputStream out = new FileOutputStream(path)) {
            document.writeTo(out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            document.close();
        }
    }

    /** Joins the items into one label, each in its colour (when it has one) and weight. */
    public static android.text.SpannableStringBuilder buildSpannable(Context context, model.SpannableItem... items) {
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder();
        for (model.SpannableItem item : items) {
            if (item == null || item.getText() == null) continue;
            int start = builder.length();
            builder.append(item.getText());
            if (item.getColorRes() != 0) {
                builder.setSpan(new android.text.style.ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, item.getColorRes())),
                        start, builder.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (item.isBold()) {
                builder.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), start, builder.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /** A record's approval state as a bold label coloured by the state (APPROVED green, REJECTED red, others amber). */
    public static CharSequence getStatusText(Context context, String status) {
        int color = "APPROVED".equals(status) ? R.color.colorStatusApproved
                : "REJECTED".equals(status) ? R.color.colorStatusRejected : R.color.colorStatusPending;
        return buildSpannable(context, new model.SpannableItem(getDisplayText(context, status), color, true));
    }

    /** The text in bold. */
    public static CharSequence getBoldText(Context context, String text) {
        return buildSpannable(context, new model.SpannableItem(text, 0, true));
    }

    /**
     * Whether the user may reject a record still open: at the forward step (not forwarded yet) with
     * either right, or once forwarded with the right to approve.
     */
    public static boolean isRejectButtonVisible(boolean canForward, boolean canApprove, boolean canApproveUser,
                                                com.dalveno.generic.dto.ForwardDTO record) {
        if (!canApproveUser || record == null || record.getIsApproved() != null) return false;
        if (record.getForwarded() == null) return canForward || canApprove;
        return record.getForwarded() && canApprove;
    }

    /** Whether the user may forward a record still at the forward step (neither forwarded nor decided). */
    public static boolean canForward(boolean canForward, boolean canApproveUser, com.dalveno.generic.dto.ForwardDTO record) {
        return canForward && canApproveUser && record != null && record.getForwarded() == null && record.getIsApproved() == null;
    }

    /**
     * Whether the user may approve a record not decided yet: once it is forwarded, or at the forward
     * step when the user may forward it as well.
     */
    public static boolean canApprove(boolean canForward, boolean canApprove, boolean canApproveUser,
                                     com.dalveno.generic.dto.ForwardDTO record) {
        if (!canApprove || !canApproveUser || record == null || record.getIsApproved() != null) return false;
        return record.getForwarded() == null ? canForward : record.getForwarded();
    }

    /** The caption (formatRes with the value put in) in the caption colour, its value part in the value colour. */
    public static CharSequence getColoredText(Context context, int captionColorRes, int valueColorRes, int formatRes, Object value) {
        String shown = value instanceof Double ? formatAmount(context, (Double) value)
                : value == null ? context.getString(R.string.common_placeholder) : String.valueOf(value);
        String text = context.getString(formatRes, shown);
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder(text);
        builder.setSpan(new android.text.style.ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, captionColorRes)),
                0, text.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = text.lastIndexOf(shown);
        if (start >= 0) {
            builder.setSpan(new android.text.style.ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, valueColorRes)),
                    start, start + shown.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** The amount (two decimals) put into the string. */
    public static String formatAmount(Context context, int formatRes, Double amount) {
        return context.getString(formatRes, formatAmount(context, amount));
    }

    /** The texts joined with commas, leaving out the empty ones. */
    public static String join(List<String> texts) {
        StringBuilder joined = new StringBuilder();
        if (texts == null) return "";
        for (String text : texts) {
            if (text == null || text.trim().isEmpty()) continue;
            if (joined.length() > 0) joined.append(", ");
            joined.append(text);
        }
        return joined.toString();
    }
}
