package enums;

import java.util.Arrays;
import java.util.List;

/** A yes/no choice that may be left open: the value is null for "All". */
public enum BooleanOption {
    ALL(null, "All"),
    YES(Boolean.TRUE, "Yes"),
    NO(Boolean.FALSE, "No");

    private final Boolean value;
    private final String displayName;

    BooleanOption(Boolean value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }

    public Boolean getValue() {
        return value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static List<BooleanOption> getAll() {
        return Arrays.asList(values());
    }
}
