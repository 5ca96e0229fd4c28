package filter;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.MarketDTO;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A range of dates that a list is narrowed to, from one date to another, and when chosen a
 * market, a distributor and a customer.
 */
public class DateRangeFilter implements Serializable {

    private Calendar fromDate;
    private Calendar toDate;
    private MarketDTO market;
    private DistributorDTO distributor;
    private CustomerDTO customer;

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

    public CustomerDTO getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }
}
