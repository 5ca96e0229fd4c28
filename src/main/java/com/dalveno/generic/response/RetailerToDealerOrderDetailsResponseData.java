/*
 * Holds one retailer-to-dealer order under retailerToDealerOrder; callers reach it through
 * RetailerToDealerOrderDetailsResponse.getData().getRetailerToDealerOrder().
 */
package com.dalveno.generic.response;

import com.dalveno.generic.dto.RetailerToDealerOrderDTO;
import java.io.Serializable;

public class RetailerToDealerOrderDetailsResponseData implements Serializable {

    private RetailerToDealerOrderDTO retailerToDealerOrder;

    public RetailerToDealerOrderDTO getRetailerToDealerOrder() {
        return retailerToDealerOrder;
    }
}
