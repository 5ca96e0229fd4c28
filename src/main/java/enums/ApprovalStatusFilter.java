/*
 * Pairs each approval filter with a server name, which here always equals the constant's own name,
 * and a display label. The two static helpers turn one list of constants into a list of labels and
 * a list of names in the same order, so a position picked in the label list indexes the name list.
 */
package enums;

import java.util.ArrayList;
import java.util.List;

/** Approval states that lists are filtered by: the name goes to the server, the display name to the screen. */
public enum ApprovalStatusFilter {
    ALL("ALL", "All"),
    PENDING("PENDING", "Pending"),
    APPROVED("APPROVED", "Approved"),
    REJECTED("REJECTED", "Rejected"),
    FORWARDED("FORWARDED", "Forwarded"),
    APPROVED_AND_REJECTED("APPROVED_AND_REJECTED", "Approved & Rejected"),
    PENDING_AND_FORWARDED("PENDING_AND_FORWARDED", "Pending & Forwarded");

    /**
     * Returned by getName; it is separate from the enum's built-in name(), though every constant
     * sets it to the same text.
     */
    private final String name;
    private final String displayName;

    ApprovalStatusFilter(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * An empty input gives an empty list; a null input throws NullPointerException in the loop.
     */
    public static List<String> getDisplayList(List<ApprovalStatusFilter> filters) {
        List<String> list = new ArrayList<>();
        for (ApprovalStatusFilter filter : filters) list.add(filter.getDisplayName());
        return list;
    }

    /**
     * For the same input, index i here matches index i of getDisplayList, e.g. [ALL, PENDING]
     * gives "ALL", "PENDING" against "All", "Pending".
     */
    public static List<String> getNameList(List<ApprovalStatusFilter> filters) {
        List<String> list = new ArrayList<>();
        for (ApprovalStatusFilter filter : filters) list.add(filter.getName());
        return list;
    }
}
