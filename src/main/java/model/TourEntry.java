package model;

import java.io.Serializable;

/** A tour of a day's work schedule: where to, and why. */
public class TourEntry implements Serializable {

    private final String destination;
    private final NamedEntry purpose;

    public TourEntry(String destination, NamedEntry purpose) {
        this.destination = destination;
        this.purpose = purpose;
    }

    public String getDestination() {
        return destination;
    }

    public NamedEntry getPurpose() {
        return purpose;
    }
}
