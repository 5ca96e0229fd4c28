package com.dalveno.generic.response;

import com.dalveno.generic.dto.SecondaryOrderDTO;
import java.util.List;

/** The secondary orders that match the criteria, with the list's figures. */
public class SecondaryOrderListResponseData extends BaseListStatResponseData {

    private List<SecondaryOrderDTO> content;

    @Override
    public List<SecondaryOrderDTO> getContent() {
        return content;
    }
}
