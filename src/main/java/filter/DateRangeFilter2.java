package filter;

/** The sample requisition list's filter: a date range, plus the distributor, customer, site and status it is narrowed to. */
public class DateRangeFilter2 extends DateRangeFilter {

    private Long siteId;
    private String status;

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
