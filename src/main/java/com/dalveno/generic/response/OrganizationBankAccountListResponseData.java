/*
 * Holds the organisation's bank accounts under content, as the data of
 * OrganizationBankAccountListResponse.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.OrganizationBankAccountDTO;

import java.io.Serializable;
import java.util.List;

/** One page of the organisation's bank accounts. */
public class OrganizationBankAccountListResponseData implements Serializable {

    private List<OrganizationBankAccountDTO> content;

    public List<OrganizationBankAccountDTO> getContent() {
        return content;
    }

    /**
     * Keeps the given list itself, so later changes to it show through getContent.
     */
    public void setContent(List<OrganizationBankAccountDTO> content) {
        this.content = content;
    }
}
