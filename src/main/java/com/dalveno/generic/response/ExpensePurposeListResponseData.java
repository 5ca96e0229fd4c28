/*
 * Holds the expense purposes under content; getContent returns the stored list itself, or null
 * while the field is unset.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.ExpensePurposeDTO;
import java.io.Serializable;
import java.util.List;

/** The data part of ExpensePurposeListResponse. */
public class ExpensePurposeListResponseData implements Serializable {

    private List<ExpensePurposeDTO> content;

    public List<ExpensePurposeDTO> getContent() {
        return content;
    }
}
