package filter;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;

/** The sample requisition list's filter: a date range, plus the distributor, customer, site and status it is narrowed to. */
public class DateRangeFilter2 extends DateRangeFilter {

    private DistributorDTO distributor;
    private CustomerDTO customer;
    private Long siteId;
    private String status;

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

    public Long getSite() {
        return siteId;
    }

    public void setSite(Long siteId) {
        this.siteId = siteId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
