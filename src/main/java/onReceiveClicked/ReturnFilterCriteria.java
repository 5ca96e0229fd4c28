/*
 * Adds a return status and an approval status, both plain strings, to the inherited date range.
 * The class only stores them and checks neither.
 */
package onReceiveClicked;

import filter.DateRangeFilter;

/** What a product return list is filtered by. */
public class ReturnFilterCriteria extends DateRangeFilter {

    /**
     * Both fields start as null on a fresh instance.
     */
    private String returnStatus;

    private String approvalStatus;

    public String getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(String returnStatus) {
        this.returnStatus = returnStatus;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }
}
