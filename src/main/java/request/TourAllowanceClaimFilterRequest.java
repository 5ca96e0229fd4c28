package request;

import filter.DateRangeFilter;

/** What the tour-allowance claim list is fetched for: the days from and to, and the approval status (a filter name). */
public class TourAllowanceClaimFilterRequest extends DateRangeFilter {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
