package filter;

import java.io.Serializable;
import java.util.Calendar;

/** A range of dates that a list is narrowed to. */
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
}
