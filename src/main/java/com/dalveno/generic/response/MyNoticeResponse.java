/*
 * Answer whose nested Data object holds one notice, so callers read getData().getNotice(), and
 * either step can be null.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.MyNoticeDTO;

/** One notice. */
public class MyNoticeResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private MyNoticeDTO notice;

        public MyNoticeDTO getNotice() {
            return notice;
        }
    }
}
