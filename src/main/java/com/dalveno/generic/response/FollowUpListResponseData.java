package com.dalveno.generic.response;

import java.util.List;

/** The follow-up dates (yyyy-MM-dd) of one record. */
public class FollowUpListResponseData {

    private List<String> content;

    public List<String> getContent() {
        return content;
    }
}
