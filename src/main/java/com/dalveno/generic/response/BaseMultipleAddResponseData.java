package com.dalveno.generic.response;

import java.io.Serializable;
import java.util.List;

/** The ids of the records an add request stored. */
public class BaseMultipleAddResponseData implements Serializable {

    private List<Long> idList;

    public List<Long> getIdList() {
        return idList;
    }
}
