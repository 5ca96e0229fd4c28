/*
 * A mutable Serializable holder filled through setters. Serializing it also serializes the
 * Calendar and both DTOs it refers to.
 */
package onReceiveClicked;

import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.dto.MarketLevelDTO;
import java.io.Serializable;
import java.util.Calendar;

/** The month, market level and market of a target report. */
public class MarketTargetFilter implements Serializable {

    private Calendar calendar;

    private MarketLevelDTO marketLevel;

    private MarketDTO market;

    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Keeps the given Calendar itself, not a copy, so later changes to that object also change
     * this filter.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public MarketLevelDTO getMarketLevel() {
        return marketLevel;
    }

    public void setMarketLevel(MarketLevelDTO marketLevel) {
        this.marketLevel = marketLevel;
    }

    public MarketDTO getMarket() {
        return market;
    }

    public void setMarket(MarketDTO market) {
        this.market = market;
    }
}
