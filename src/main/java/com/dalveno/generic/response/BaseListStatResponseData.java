package com.dalveno.generic.response;

import java.io.Serializable;
import java.util.List;

/**
 * The figures a list answer carries besides its records: how many matched, their total amount,
 * and, where the list knows them, how many are synced and not synced.
 */
public class BaseListStatResponseData implements Serializable {

    private Integer totalElements;
    private Double totalAmount;
    private Integer syncedCount;
    private Integer notSyncedCount;

    public Integer getTotalElements() {
        return totalElements;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public Integer getSyncedCount() {
        return syncedCount;
    }

    public Integer getNotSyncedCount() {
        return notSyncedCount;
    }

    /** The records themselves; each list answer gives them with their own type. */
    public List<?> getContent() {
        return null;
    }
}
