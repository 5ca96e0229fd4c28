package request;

import java.util.Calendar;

/** What the tour-allowance claim list is fetched for: the days from and to, and the approval status (a filter name). */
public class TourAllowanceClaimFilterRequest {

    private Calendar fromDate;
    private Calendar toDate;
    private String status;

    public Calendar getFromDate() {
        return fromDate;
    }

    public void setFromDate(Calendar fromDate) {
        this.fromDate = fromDate;
    }

    public Calendar getToDate() {
        return toDate;
    }

    public void setToDate(Calendar toDate) {
        this.toDate = toDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
