/*
 * Answer whose data is a nested Data object listing notices under content.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.MyNoticeListDTO;

import java.util.List;

/** The signed-in user's notices. */
public class MyNoticeListResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Static nested type, so it needs no outer response instance.
     */
    public static class Data {
        private List<MyNoticeListDTO> content;

        public List<MyNoticeListDTO> getContent() {
            return content;
        }
    }
}
