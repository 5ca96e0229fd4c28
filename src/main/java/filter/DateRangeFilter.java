package filter;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A range of dates that a list is narrowed to, from one date to another.
 */
public class DateRangeFilter implements Serializable {

    private Calendar fromDate;
    private Calendar toDate;

    /** The range of one day: it starts and ends on that date. */
    public void setDate(Calendar date) {
        this.fromDate = date;
        this.toDate = date;
    }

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
}
