/*
 * Holds one visit's data as final references that only the constructor sets, read back through
 * getters. Serializing an entry also serializes its level, both named entries and every element of
 * the two lists.
 */
package model;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.MarketLevelDTO;

import java.io.Serializable;
import java.util.List;

import showDetailProducts.ProjectEntry;

/** A market visit (PJP) of a day's work schedule: the market, the kind of station, and the distributors and projects to see. */
public class PjpEntry implements Serializable {

    private final MarketLevelDTO marketLevel;
    private final NamedEntry market;
    private final NamedEntry stationType;
    private final List<DistributorDTO> distributors;
    private final List<ProjectEntry> projects;

    /**
     * The lists are stored as given, not copied, so later changes the caller makes to them show
     * through the getters. No argument is checked, and any may be null.
     */
    public PjpEntry(MarketLevelDTO marketLevel, NamedEntry market, NamedEntry stationType,
                    List<DistributorDTO> distributors, List<ProjectEntry> projects) {
        this.marketLevel = marketLevel;
        this.market = market;
        this.stationType = stationType;
        this.distributors = distributors;
        this.projects = projects;
    }

    public MarketLevelDTO getMarketLevel() {
        return marketLevel;
    }

    public NamedEntry getMarket() {
        return market;
    }

    public NamedEntry getStationType() {
        return stationType;
    }

    public List<DistributorDTO> getDistributors() {
        return distributors;
    }

    public List<ProjectEntry> getProjects() {
        return projects;
    }
}
