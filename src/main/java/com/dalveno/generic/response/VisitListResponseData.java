/*
 * Holds the visits as VisitDTO items under content, read through getContent.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.VisitDTO;

import java.io.Serializable;
import java.util.List;

public class VisitListResponseData implements Serializable {

    private List<VisitDTO> content;

    public List<VisitDTO> getContent() {
        return content;
    }
}
