package showDetailProducts;

import java.io.Serializable;

/** A project (site) whose visits are listed; travels in Intents. */
public class ProjectEntry implements Serializable {

    private Long id;

    public Long getId() {
        return id;
    }
}
