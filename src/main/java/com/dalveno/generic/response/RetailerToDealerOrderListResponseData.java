package com.dalveno.generic.response;

import com.dalveno.generic.dto.RetailerToDealerOrderDTO;
import java.util.List;

/** The retailer-to-dealer orders that match the criteria, with the list's figures. */
public class RetailerToDealerOrderListResponseData extends BaseListStatResponseData {

    private List<RetailerToDealerOrderDTO> content;

    @Override
    public List<RetailerToDealerOrderDTO> getContent() {
        return content;
    }
}
