/*
 * A mutable Serializable holder of a market and a date, set and read through its accessors.
 */
package onReceiveClicked;

import com.dalveno.generic.dto.MarketDTO;
import java.io.Serializable;
import java.util.Calendar;

/** The day (and market) whose orders are counted. */
public class DailyOrderFilter implements Serializable {

    private MarketDTO market;

    private Calendar date;

    public MarketDTO getMarket() {
        return market;
    }

    public void setMarket(MarketDTO market) {
        this.market = market;
    }

    public Calendar getDate() {
        return date;
    }

    /**
     * Keeps the given Calendar itself, not a copy, so changing that object later changes this
     * filter.
     */
    public void setDate(Calendar date) {
        this.date = date;
    }
}
