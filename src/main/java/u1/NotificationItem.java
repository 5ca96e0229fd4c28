/*
 * Four fields with getters and no setters; createdAt stays the string it was given, not a parsed
 * date. Being Serializable, it can go into a Bundle or Intent extra.
 */
package u1;

import java.io.Serializable;

/** A notification sent to the user. */
public class NotificationItem implements Serializable {

    private Long id;
    private String title;
    private String message;
    private String createdAt;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
