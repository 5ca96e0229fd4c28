package com.dalveno.generic.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** The signed-in user's profile as the server sends it: who they are and what they may do. */
public class UserDTO implements Serializable {

    private Long id;
    private String name;
    private String userName;
    private String userCode;
    private String designation;
    private String imageUrl;
    private List<String> permissions;
    private Map<String, String> configs;
    private List<String> menus;
    private List<String> userTypes;
    private UserRoleDTO userRole;
    private Boolean restricted;
    private List<MarketDTO> marketList;
    private List<MarketLevelDTO> marketLevelHierarchy;
    private PoiDTO poi;
    private Double attendanceLat;
    private Double attendanceLon;
    private List<DailyShiftDTO> shiftList;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getDesignation() {
        return designation;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public Map<String, String> getConfigs() {
        return configs;
    }

    public List<String> getMenus() {
        return menus;
    }

    public List<String> getUserTypes() {
        return userTypes;
    }

    public UserRoleDTO getUserRole() {
        return userRole;
    }

    /** A restricted user sees only their own figures, not their team's. */
    public Boolean getRestricted() {
        return restricted;
    }

    /** The market levels from the top down. */
    public List<MarketLevelDTO> getMarketLevelHierarchy() {
        return marketLevelHierarchy;
    }

    /** The markets the user works in. */
    public List<MarketDTO> getMarketList() {
        return marketList;
    }

    /** The user's job address (place of work) with its position. */
    public PoiDTO getPoi() {
        return poi;
    }

    /** Where the user gives attendance; none until it is set. */
    public Double getAttendanceLat() {
        return attendanceLat;
    }

    public Double getAttendanceLon() {
        return attendanceLon;
    }

    /** The shifts the user gives attendance in; none when the user has no shifts. */
    public List<DailyShiftDTO> getShiftList() {
        return shiftList;
    }
}
