package enums;

/** Events a tracked position can carry: an order taken there. The name is what the server sends. */
public enum OrderEvent {
    PRIMARY_ORDER("PRIMARY_ORDER"),
    SECONDARY_ORDER("SECONDARY_ORDER");

    private final String name;

    OrderEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
