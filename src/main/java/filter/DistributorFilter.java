package filter;

import com.dalveno.generic.dto.DistributorTypeDTO;
import com.dalveno.generic.dto.MarketDTO;

import java.io.Serializable;

/** What the distributor list is narrowed to: a market and a distributor type; null means any. */
public class DistributorFilter implements Serializable {

    private MarketDTO market;
    private DistributorTypeDTO distributorType;

    public MarketDTO getMarket() {
        return market;
    }

    public void setMarket(MarketDTO market) {
        this.market = market;
    }

    public DistributorTypeDTO getDistributorType() {
        return distributorType;
    }

    public void setDistributorType(DistributorTypeDTO distributorType) {
        this.distributorType = distributorType;
    }
}
