package com.dalveno.generic.dto;

/** A decision on a daily TA/DA claim: forwarded (true) or rejected at the forward step (false), or approved or rejected. */
public class TaDaClaimStatusDTO {

    private final Long id;
    private final Boolean forwarded;
    private final Boolean isApproved;

    public TaDaClaimStatusDTO(Long id, Boolean forwarded, Boolean isApproved) {
        this.id = id;
        this.forwarded = forwarded;
        this.isApproved = isApproved;
    }
}
