package com.dalveno.generic.dto;

import java.io.Serializable;

/** Why goods come back; for a distributor, whether to ask which stock they leave and whether that is the main stock. */
public class ReturnReasonDTO implements Serializable {

    private Long id;

    private String reason;

    private Boolean askForStock;

    private Boolean returnFromMainStock;

    public Long getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }

    public Boolean getAskForStock() {
        return askForStock;
    }

    public Boolean getReturnFromMainStock() {
        return returnFromMainStock;
    }
}
