/*
 * Wraps the single secondary order under secondaryOrder; the field has no initializer, so it reads
 * null until filled.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.SecondaryOrderDTO;
import java.io.Serializable;

public class SecondaryOrderDetailsResponseData implements Serializable {

    private SecondaryOrderDTO secondaryOrder;

    public SecondaryOrderDTO getSecondaryOrder() {
        return secondaryOrder;
    }
}
