package model;

import com.dalveno.generic.dto.MarketDTO;

import java.io.Serializable;

/** The market a report is narrowed to; none means all of the user's markets. */
public class MarketFilter implements Serializable {

    private MarketDTO market;

    /** A copy of the given filter, or an empty filter when there is none. */
    public static MarketFilter from(MarketFilter other) {
        MarketFilter filter = new MarketFilter();
        if (other != null) filter.market = other.market;
        return filter;
    }
}
