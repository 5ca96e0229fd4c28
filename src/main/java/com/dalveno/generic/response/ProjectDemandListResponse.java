/*
 * Wraps the project demands one level deeper than the data field: data is the nested Data class,
 * so callers read getData().getContent() to reach the list.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.ProjectDemandDTO;

import java.util.List;

public class ProjectDemandListResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<ProjectDemandDTO> content;

        public List<ProjectDemandDTO> getContent() {
            return content;
        }
    }
}
