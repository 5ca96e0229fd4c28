/*
 * Holds the expense types under content; getContent returns the stored list itself, or null while
 * unset.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.ExpenseTypeDTO;
import java.io.Serializable;
import java.util.List;

/** The data part of ExpenseTypeListResponse. */
public class ExpenseTypeListResponseData implements Serializable {

    private List<ExpenseTypeDTO> content;

    public List<ExpenseTypeDTO> getContent() {
        return content;
    }
}
