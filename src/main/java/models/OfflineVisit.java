package models;

/** A visit kept on the device until it is synced: its local id, the visit as JSON, and how long it has waited (minutes). */
public class OfflineVisit {

    private final Long id;
    private final String json;
    private final Long ageBeforeRequest;

    public OfflineVisit(Long id, String json, Long ageBeforeRequest) {
        this.id = id;
        this.json = json;
        this.ageBeforeRequest = ageBeforeRequest;
    }

    public Long getId() {
        return id;
    }

    public String getJson() {
        return json;
    }

    public Long getAgeBeforeRequest() {
        return ageBeforeRequest;
    }
}
