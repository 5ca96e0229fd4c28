/*
 * Finds the team presence summary views once from the root and exposes them. These are the day
 * line, the summary and count layouts, the team size, presence, leave and absent counts, and the
 * members' list. It writes no values, so the fragment must set each text and fill the list through
 * these fields.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;

/** Hand-written binding of team_presence_summary_details_fragment: the day, the counts and the members' list. */
public class TeamPresenceSummaryDetailsFragmentBinding extends ViewDataBinding {

    public final TextView tvDate;
    public final LinearLayout layoutTeamSummary;
    public final LinearLayout layoutCounts;
    public final TextView tvTeamSize;
    public final TextView tvPresenceCount;
    public final TextView tvLeaveCount;
    public final TextView tvAbsentCount;
    public final RecyclerView rvPresenceList;

    public TeamPresenceSummaryDetailsFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tvDate = root.findViewById(R.id.tv_date);
        layoutTeamSummary = root.findViewById(R.id.layout_team_summary);
        layoutCounts = root.findViewById(R.id.layout_counts);
        tvTeamSize = root.findViewById(R.id.tv_team_size);
        tvPresenceCount = root.findViewById(R.id.tv_presence_count);
        tvLeaveCount = root.findViewById(R.id.tv_leave_count);
        tvAbsentCount = root.findViewById(R.id.tv_absent_count);
        rvPresenceList = root.findViewById(R.id.rv_presence_list);
    }

    /**
     * These overrides make the binding inert as data binding: no variables, no observed fields and
     * nothing pending.
     */
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
