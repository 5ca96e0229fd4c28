/*
 * Holds a distributor's bank accounts under content, as the data of
 * DistributorBankAccountListResponse.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.DistributorBankAccountDTO;

import java.io.Serializable;
import java.util.List;

/** One page of a distributor's bank accounts. */
public class DistributorBankAccountListResponseData implements Serializable {

    private List<DistributorBankAccountDTO> content;

    public List<DistributorBankAccountDTO> getContent() {
        return content;
    }

    /**
     * Keeps the given list itself, so later changes to it show through getContent.
     */
    public void setContent(List<DistributorBankAccountDTO> content) {
        this.content = content;
    }
}
