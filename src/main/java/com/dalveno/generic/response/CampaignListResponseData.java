/*
 * Holds the campaigns under content, the same field name the other list data holders use. The
 * setter and getter pass the list reference through unchanged.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.CampaignDTO;

import java.io.Serializable;
import java.util.List;

/** One page of campaigns. */
public class CampaignListResponseData implements Serializable {

    private List<CampaignDTO> content;

    public List<CampaignDTO> getContent() {
        return content;
    }

    public void setContent(List<CampaignDTO> content) {
        this.content = content;
    }
}
