package onReceiveResponse;

import java.util.ArrayList;
import java.util.List;

/** States of a product return that its list is filtered by: the name goes to the server, the display name to the screen. */
public enum ReturnStatus {
    ALL("ALL", "All"),
    RETURNED("RETURNED", "Returned"),
    PARTIALLY_DELIVERED("PARTIALLY_DELIVERED", "Partially delivered"),
    DELIVERED("DELIVERED", "Delivered"),
    REFUNDED("REFUNDED", "Refunded"),
    ORDERED("ORDERED", "Ordered");

    private final String name;
    private final String displayName;

    ReturnStatus(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public static List<String> getDisplayList(List<ReturnStatus> statuses) {
        List<String> list = new ArrayList<>();
        for (ReturnStatus status : statuses) list.add(status.displayName);
        return list;
    }

    public static List<String> getNameList(List<ReturnStatus> statuses) {
        List<String> list = new ArrayList<>();
        for (ReturnStatus status : statuses) list.add(status.getName());
        return list;
    }
}
