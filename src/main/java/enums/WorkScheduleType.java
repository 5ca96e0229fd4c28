package enums;

/** The kinds of work schedule entry, by the name the server stores them under. */
public enum WorkScheduleType {
    ROUTE("ROUTE_PLAN"),
    PJP("PJP"),
    TOUR("TOUR");

    private final String value;

    WorkScheduleType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
