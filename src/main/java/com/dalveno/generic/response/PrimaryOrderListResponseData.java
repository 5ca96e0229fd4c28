package com.dalveno.generic.response;

import com.dalveno.generic.dto.PrimaryOrderDTO;
import java.util.List;

/** The primary orders that match the criteria, with the list's figures. */
public class PrimaryOrderListResponseData extends BaseListStatResponseData {

    private List<PrimaryOrderDTO> content;

    @Override
    public List<PrimaryOrderDTO> getContent() {
        return content;
    }
}
