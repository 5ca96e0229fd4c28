/*
 * Each constant carries a name string, here equal to its constant name, and a label. The static
 * helpers delegate to NamedOption to map a list of types to labels or names.
 */
package n1;

import java.util.List;

/** Kinds of order a list is filtered by. */
public enum OrderType implements NamedOption {
    ALL("ALL", "All"),
    ORDER("ORDER", "Order"),
    RETURN_ORDER("RETURN_ORDER", "Return Order");

    private final String name;
    private final String displayName;

    OrderType(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Both helpers keep input order, so the same index in the two lists refers to the same type.
     * For example, RETURN_ORDER gives "Return Order" and "RETURN_ORDER".
     */
    public static List<String> getDisplayList(List<OrderType> types) {
        return NamedOption.displayList(types);
    }

    public static List<String> getNameList(List<OrderType> types) {
        return NamedOption.nameList(types);
    }
}
