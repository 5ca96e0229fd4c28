package com.dalveno.generic.dto.workSchedule;

import java.io.Serializable;
import java.util.List;

/** A user's work schedule for a day as it is submitted: routes, market visits (PJP) and tours. */
public class WorkScheduleUpdateRequestDto implements Serializable {

    private String date;
    private Long userId;
    private List<Long> routeIds;
    private List<PjpDto> pjpList;
    private List<TourDto> tourList;

    public void setDate(String date) {
        this.date = date;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setRouteIds(List<Long> routeIds) {
        this.routeIds = routeIds;
    }

    public void setPjpList(List<PjpDto> pjpList) {
        this.pjpList = pjpList;
    }

    public void setTourList(List<TourDto> tourList) {
        this.tourList = tourList;
    }

    /** A market visit: the market, the station type, and the distributors (dbIds) and projects to see. */
    public static class PjpDto implements Serializable {
        private Long marketId;
        private Long stationTypeId;
        private List<Long> dbIds;
        private List<Long> projectIds;

        public void setMarketId(Long marketId) {
            this.marketId = marketId;
        }

        public void setStationTypeId(Long stationTypeId) {
            this.stationTypeId = stationTypeId;
        }

        public void setDbIds(List<Long> dbIds) {
            this.dbIds = dbIds;
        }

        public void setProjectIds(List<Long> projectIds) {
            this.projectIds = projectIds;
        }
    }

    /** A tour: its destination and purpose. */
    public static class TourDto implements Serializable {
        private String destination;
        private Long purposeId;

        public void setDestination(String destination) {
            this.destination = destination;
        }

        public void setPurposeId(Long purposeId) {
            this.purposeId = purposeId;
        }
    }
}
