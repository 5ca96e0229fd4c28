package filter;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A range of dates that a list is narrowed to. Callers name its ends start/end or from/to (the
 * movement list); both name the same two dates.
 */
public class DateRangeFilter implements Serializable {

    private Calendar startDate;
    private Calendar endDate;

    public Calendar getStartDate() {
        return startDate;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    /** The range of one day: it starts and ends on that date. */
    public void setDate(Calendar date) {
        this.startDate = date;
        this.endDate = date;
    }

    public Calendar getFromDate() {
        return startDate;
    }

    public void setFromDate(Calendar fromDate) {
        this.startDate = fromDate;
    }

    public Calendar getToDate() {
        return endDate;
    }

    public void setToDate(Calendar toDate) {
        this.endDate = toDate;
    }
}
