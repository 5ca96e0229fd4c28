package com.dalveno.generic.dto.microservice;

import java.io.Serializable;

/**
 * One entry of a user's work schedule for a day: a route (ROUTE_PLAN), a market visit (PJP) or a
 * tour (TOUR), with what it is about (the route's, market's or destination's name).
 */
public class WorkScheduleDto implements Serializable {

    private Long id;
    private Long userId;
    private String userName;
    private String userCode;
    private String date;
    private String workScheduleType;
    private String name;
    private Long routeId;
    private Long marketId;

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserCode() {
        return userCode;
    }

    /** yyyy-MM-dd */
    public String getDate() {
        return date;
    }

    public String getWorkScheduleType() {
        return workScheduleType;
    }

    public String getName() {
        return name;
    }

    /** The route of a ROUTE_PLAN entry. */
    public Long getRouteId() {
        return routeId;
    }

    /** The market of a PJP entry. */
    public Long getMarketId() {
        return marketId;
    }
}
