/*
 * A mutable Serializable holder that a report screen fills through the setters and passes on.
 */
package model;

import com.dalveno.generic.dto.MarketLevelDTO;

import java.io.Serializable;
import java.util.Calendar;

/** A report's month (any day of it) and market level. */
public class ReportFilter implements Serializable {

    private Calendar date;
    private MarketLevelDTO marketLevel;

    public Calendar getDate() {
        return date;
    }

    /**
     * Stores the given Calendar itself, so later changes to that object also change this filter's
     * date.
     */
    public void setDate(Calendar date) {
        this.date = date;
    }

    public MarketLevelDTO getMarketLevel() {
        return marketLevel;
    }

    public void setMarketLevel(MarketLevelDTO marketLevel) {
        this.marketLevel = marketLevel;
    }
}
