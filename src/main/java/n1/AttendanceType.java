package n1;

/** An attendance marks the start (IN) or the end (OUT) of the working day. */
public enum AttendanceType {
    IN,
    OUT;

    /** The name the server stores the type under. */
    public String getName() {
        return name();
    }
}
