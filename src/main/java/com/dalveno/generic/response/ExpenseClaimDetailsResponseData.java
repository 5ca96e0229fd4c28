/*
 * Wraps the single expense claim of ExpenseClaimDetailsResponse; getExpenseClaim returns null
 * while the field is unset.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.ExpenseClaimDTO;
import java.io.Serializable;

/** The data part of ExpenseClaimDetailsResponse. */
public class ExpenseClaimDetailsResponseData implements Serializable {

    private ExpenseClaimDTO expenseClaim;

    public ExpenseClaimDTO getExpenseClaim() {
        return expenseClaim;
    }
}
