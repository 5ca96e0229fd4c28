package showDetailProducts;

import java.io.Serializable;

/** A project (site): whose visits are listed, or for which a sample requisition is made; travels in Intents. */
public class ProjectEntry implements Serializable {

    private Long id;
    private String name;
    private String code;
    private String address;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getAddress() {
        return address;
    }
}
