package com.dalveno.generic.dto;

import java.io.Serializable;

/** The signed-in user's role; its market level is where the user's markets sit. */
public class UserRoleDTO implements Serializable {

    private String userRoleName;
    private MarketLevelDTO marketLevel;

    public String getUserRoleName() {
        return userRoleName;
    }

    public MarketLevelDTO getMarketLevel() {
        return marketLevel;
    }
}
