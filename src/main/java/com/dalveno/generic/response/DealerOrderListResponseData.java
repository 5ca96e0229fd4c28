package com.dalveno.generic.response;

import com.dalveno.generic.dto.DealerOrderDTO;
import java.util.List;

/** The dealer orders that match the criteria, with the list's figures. */
public class DealerOrderListResponseData extends BaseListStatResponseData {

    private List<DealerOrderDTO> content;

    @Override
    public List<DealerOrderDTO> getContent() {
        return content;
    }
}
