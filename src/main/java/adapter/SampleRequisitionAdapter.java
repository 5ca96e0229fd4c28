/*
 * Shows sample requisitions in the shared two-line searchable list. Flags fixed at construction
 * choose whose name heads each row.
 */
package adapter;

import android.content.Context;

import com.dalveno.generic.dto.SampleRequisitionDTO;

import java.util.List;

/** Sample requisition rows: whom it is for (distributor, retailer or project), then when and its status. */
public class SampleRequisitionAdapter extends SearchableListAdapter<SampleRequisitionDTO> {

    private final boolean isPrimaryOrder;
    private final boolean isForProject;

    public SampleRequisitionAdapter(Context context, List<? extends SampleRequisitionDTO> items, boolean isPrimaryOrder, boolean isForProject) {
        super(context, items);
        this.isPrimaryOrder = isPrimaryOrder;
        this.isForProject = isForProject;
    }

    @Override
    protected String getTitle(SampleRequisitionDTO item) {
        // A project list always shows the project, even when a retailer or distributor is set. A
        // missing name in any branch gives an empty title rather than null.
        if (isForProject) return item.getProject() == null ? "" : item.getProject().getName();
        if (!isPrimaryOrder && item.getRetailer() != null) return item.getRetailer().getCustomerName();
        return item.getDistributor() == null ? "" : item.getDistributor().getName();
    }

    @Override
    protected String getSubtitle(SampleRequisitionDTO item) {
        // A null approval reads as Pending, true as Approved and false as Rejected.
        String status = item.getApproved() == null ? "Pending" : item.getApproved() ? "Approved" : "Rejected";
        return join(item.getCreatedAt(), status);
    }
}
