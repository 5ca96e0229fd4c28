/*
 * Wraps one dealer order, read through getDealerOrder, as the data of DealerOrderDetailsResponse.
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.DealerOrderDTO;
import java.io.Serializable;

public class DealerOrderDetailsResponseData implements Serializable {

    private DealerOrderDTO dealerOrder;

    public DealerOrderDTO getDealerOrder() {
        return dealerOrder;
    }
}
