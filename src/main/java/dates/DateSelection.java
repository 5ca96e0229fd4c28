/*
 * Holds a picked day as a Calendar, null until set and stored as given.
 */
package dates;

import java.util.Calendar;

/** A chosen day. */
public class DateSelection {

    private Calendar calendar;

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }
}
