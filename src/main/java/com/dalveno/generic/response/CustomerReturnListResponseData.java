/*
 * Holds the customer returns under content; with no setter, the field stays null unless filled
 * reflectively.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.CustomerReturnDTO;
import java.io.Serializable;
import java.util.List;

public class CustomerReturnListResponseData implements Serializable {

    private List<CustomerReturnDTO> content;

    public List<CustomerReturnDTO> getContent() {
        return content;
    }
}
