package com.dalveno.generic.dto;

import java.io.Serializable;

/** The signed-in user's role; its market level is where the user's markets sit. */
public class UserRoleDTO implements Serializable {

    private MarketLevelDTO marketLevel;

    public MarketLevelDTO getMarketLevel() {
        return marketLevel;
    }
}
