package enums;

/** What an order line's quantity counts: single units, packs, or volume (in the product's measurement unit). */
public enum QuantityType {
    UNIT("Unit"),
    PACK("Pack"),
    VOLUME("Volume");

    private final String displayName;

    QuantityType(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name();
    }

    public String getDisplayName() {
        return displayName;
    }
}
