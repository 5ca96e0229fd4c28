package n1;

/** How a product's quantity is counted. */
public enum UnitType {
    UNIT("Unit");

    private final String name;

    UnitType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
