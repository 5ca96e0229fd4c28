/*
 * Answer whose data is a nested Data object listing notification items under content.
 */
package com.dalveno.generic.response;

import java.util.List;

import u1.NotificationItem;

/** The signed-in user's notifications, newest first. */
public class NotificationListResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Static nested type, so it needs no outer response instance.
     */
    public static class Data {
        private List<NotificationItem> content;

        public List<NotificationItem> getContent() {
            return content;
        }
    }
}
