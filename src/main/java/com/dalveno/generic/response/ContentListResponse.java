package com.dalveno.generic.response;

import java.util.List;

/** A reply whose data is a list of records under "content". */
public class ContentListResponse<T> extends BaseResponse {

    private Data<T> data;

    public Data<T> getData() {
        return data;
    }

    public static class Data<T> {
        private List<T> content;

        public List<T> getContent() {
            return content;
        }
    }
}
