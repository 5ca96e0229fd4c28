/*
 * Lists customer engagements through EngagementListTask, narrowing the search criteria to one
 * customer when setCustomer was given one.
 */
package customervisit;

import android.content.Context;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;

import api.ClaimResponseListener;
import onReceiveResponse.VisitFor;
import task.EngagementListTask;

/** Customer engagements, of one customer when set. */
public class CustomerVisitListTask extends EngagementListTask {

    public static final Integer TASK_NAME = CustomerVisitListTask.class.getName().hashCode();

    private CustomerDTO customer;

    public CustomerVisitListTask(Context context, ClaimResponseListener listener) {
        super(context, listener, TASK_NAME, VisitFor.VISIT_FOR_CUSTOMER);
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    @Override
    protected void setCounterpart(SearchCriteriaDTO criteria) {
        // With no customer set, this leaves the criteria's customer id untouched.
        if (customer != null) criteria.setCustomerId(customer.getId());
    }
}
