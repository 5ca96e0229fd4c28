/*
 * Holds the banks under content. The setter and getter pass the same list reference through, so a
 * change made by either side is seen by both.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.BankDTO;

import java.io.Serializable;
import java.util.List;

/** One page of banks. */
public class BankListResponseData implements Serializable {

    private List<BankDTO> content;

    public List<BankDTO> getContent() {
        return content;
    }

    public void setContent(List<BankDTO> content) {
        this.content = content;
    }
}
