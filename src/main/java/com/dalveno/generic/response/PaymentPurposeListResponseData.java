/*
 * Carries the payment purposes under content; the field has no initializer, so getContent returns
 * null until the field is filled.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.PaymentPurposeDTO;

import java.io.Serializable;
import java.util.List;

/** One page of payment purposes. */
public class PaymentPurposeListResponseData implements Serializable {

    private List<PaymentPurposeDTO> content;

    public List<PaymentPurposeDTO> getContent() {
        return content;
    }
}
