/*
 * Each constant carries a name string, here equal to its constant name, and a label. The static
 * helpers delegate to NamedOption to map a list of types to labels or names.
 */
package n1;

import java.util.List;

/** Payment types an order list is filtered by. */
public enum PaymentType implements NamedOption {
    ALL("ALL", "All"),
    CASH("CASH", "Cash"),
    CREDIT("CREDIT", "Credit");

    private final String name;
    private final String displayName;

    PaymentType(String name, String displayName) {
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
     * For example, CREDIT gives "Credit" and "CREDIT".
     */
    public static List<String> getDisplayList(List<PaymentType> types) {
        return NamedOption.displayList(types);
    }

    public static List<String> getNameList(List<PaymentType> types) {
        return NamedOption.nameList(types);
    }
}
