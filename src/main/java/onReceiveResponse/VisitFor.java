package onReceiveResponse;

/** Whom a visit was made to; the name goes to the server as the visit list's criterion. */
public enum VisitFor {
    VISIT_FOR_DISTRIBUTOR("DISTRIBUTOR"),
    VISIT_FOR_CUSTOMER("CUSTOMER"),
    VISIT_FOR_PROJECT("PROJECT");

    private final String name;

    VisitFor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
