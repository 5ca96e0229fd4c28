/*
 * Serializable, so the filter can travel between screens in an Intent or Bundle. Every field
 * starts as null, meaning that criterion is not set until a setter is called.
 */
package filters;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.MarketDTO;

import java.io.Serializable;

/** The customer list's filter: market, distributor and whether the customer holds an asset (null: any). */
public class CustomerFilter implements Serializable {

    private MarketDTO market;
    private DistributorDTO distributor;
    /**
     * A boxed Boolean gives three states: true, false, or null for no restriction.
     */
    private Boolean hasAsset;

    public MarketDTO getMarket() {
        return market;
    }

    public void setMarket(MarketDTO market) {
        this.market = market;
    }

    public DistributorDTO getDistributor() {
        return distributor;
    }

    public void setDistributor(DistributorDTO distributor) {
        this.distributor = distributor;
    }

    public Boolean getHasAsset() {
        return hasAsset;
    }

    public void setHasAsset(Boolean hasAsset) {
        this.hasAsset = hasAsset;
    }
}
