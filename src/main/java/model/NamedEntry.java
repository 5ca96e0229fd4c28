package model;

import java.io.Serializable;

/** Something a work schedule entry names by id and name: a market, a station type, a tour purpose. */
public class NamedEntry implements Serializable {

    private final Long id;
    private final String name;

    public NamedEntry(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Shown by its name (in the option spinners). */
    @Override
    public String toString() {
        return name;
    }
}
