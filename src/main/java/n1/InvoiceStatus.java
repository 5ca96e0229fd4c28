/*
 * Each constant pairs its own constant name, which getName returns, with a readable label. The two
 * static helpers turn a list of statuses into matching lists of labels or names.
 */
package n1;

import java.util.ArrayList;
import java.util.List;

/** The states of an invoice; NONE stands for "any" in filters, UNPAID for "not fully paid". */
public enum InvoiceStatus {
    NONE("All"),
    CREATED("Created"),
    PARTIALLY_DELIVERED("Partially Delivered"),
    CREATED_AND_PARTIALLY_DELIVERED("Created and Partially Delivered"),
    COMPLETED("Completed"),
    CANCELED("Canceled"),
    UNPAID("Unpaid");

    private final String displayName;

    InvoiceStatus(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name();
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Keeps the input order, so index i here and in getNameList for the same input refer to the
     * same status. For example, [NONE, UNPAID] gives ["All", "Unpaid"] and ["NONE", "UNPAID"], and
     * an empty input gives an empty list.
     */
    public static List<String> getDisplayList(List<InvoiceStatus> statuses) {
        List<String> names = new ArrayList<>();
        for (InvoiceStatus status : statuses) names.add(status.getDisplayName());
        return names;
    }

    public static List<String> getNameList(List<InvoiceStatus> statuses) {
        List<String> names = new ArrayList<>();
        for (InvoiceStatus status : statuses) names.add(status.getName());
        return names;
    }
}
