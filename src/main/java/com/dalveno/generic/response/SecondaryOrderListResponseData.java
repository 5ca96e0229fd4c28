package com.dalveno.generic.response;

import com.dalveno.generic.dto.SecondaryOrderDTO;
import java.io.Serializable;
import java.util.List;

public class SecondaryOrderListResponseData implements Serializable {

    private List<SecondaryOrderDTO> content;

    public List<SecondaryOrderDTO> getContent() {
        return content;
    }
}
