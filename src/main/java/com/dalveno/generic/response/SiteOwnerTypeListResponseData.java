/*
 * Lists the site owner types as ProjectOwnerTypeDto items under content; SiteOwnerTypeListResponse
 * exposes this object as data.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.microservice.ProjectOwnerTypeDto;
import java.io.Serializable;
import java.util.List;

public class SiteOwnerTypeListResponseData implements Serializable {

    private List<ProjectOwnerTypeDto> content;

    public List<ProjectOwnerTypeDto> getContent() {
        return content;
    }
}
