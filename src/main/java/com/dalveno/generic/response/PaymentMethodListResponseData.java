/*
 * Carries the payment methods under content, read through getContent; the field has no
 * initializer, so it is null until filled.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.PaymentMethodDTO;

import java.io.Serializable;
import java.util.List;

/** One page of payment methods. */
public class PaymentMethodListResponseData implements Serializable {

    private List<PaymentMethodDTO> content;

    public List<PaymentMethodDTO> getContent() {
        return content;
    }
}
