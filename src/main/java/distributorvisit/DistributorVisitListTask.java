/*
 * Lists distributor engagements through EngagementListTask under TASK_NAME. setCounterpart adds
 * the set distributor's id to the criteria it is given.
 */
package distributorvisit;

import android.content.Context;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;

import api.ClaimResponseListener;
import onReceiveResponse.VisitFor;
import task.EngagementListTask;

/** Distributor engagements, of one distributor when set. */
public class DistributorVisitListTask extends EngagementListTask {

    public static final Integer TASK_NAME = DistributorVisitListTask.class.getName().hashCode();

    private DistributorDTO distributor;

    public DistributorVisitListTask(Context context, ClaimResponseListener listener) {
        super(context, listener, TASK_NAME, VisitFor.VISIT_FOR_DISTRIBUTOR);
    }

    public void setDistributor(DistributorDTO distributor) {
        this.distributor = distributor;
    }

    @Override
    protected void setCounterpart(SearchCriteriaDTO criteria) {
        // With no distributor set, the criteria are left as they are, so the engagements are not
        // narrowed to one distributor.
        if (distributor != null) criteria.setDistributorId(distributor.getId());
    }
}
