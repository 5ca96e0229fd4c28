package data;

import model.NamedEntry;

/** A route of the user's route plan, picked for a day's work schedule. */
public class RouteEntry extends NamedEntry {

    public RouteEntry(Long id, String name) {
        super(id, name);
    }
}
