/*
 * Summary row of a notice list with read-only id, title, description and publish date; the date
 * stays an unparsed string, so sorting or formatting it is left to the caller.
 */
package com.dalveno.generic.dto;

import java.io.Serializable;

/** A row of the user's notice list. */
public class MyNoticeListDTO implements Serializable {

    private Long id;
    private String title;
    private String description;
    private String publishDate;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPublishDate() {
        return publishDate;
    }
}
