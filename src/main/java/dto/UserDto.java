/*
 * Holds one member's fields for display. Only the id has a setter, so the other fields keep
 * whatever the object was built or deserialized with, and a missing value reads back as null.
 */
package dto;

import java.io.Serializable;

/** A field-force member as the team screens show it (travels in Intents). */
public class UserDto implements Serializable {

    /**
     * A boxed Long, so an unset id stays null rather than 0.
     */
    private Long id;
    private String name;
    private String code;
    private String roleName;
    private String designation;
    private String market;
    private String imageUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getDesignation() {
        return designation;
    }

    public String getMarket() {
        return market;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
