/*
 * Holds the views of the work-schedule add screen, each found once by id in the constructor: the
 * day's text, the container for entry cards, and the add, skip and submit buttons. Nothing is
 * bound from data, so the fragment fills and wires these views itself.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

import schedule.WorkScheduleViewModel;

/** Hand-written binding of work_schedule_add_fragment: the day, the entry cards and the add, skip and submit buttons. */
public class WorkScheduleAddBinding extends ViewDataBinding {

    public final TextView dateText;
    public final LinearLayout entryContainer;
    public final Button addButton;
    public final Button skipButton;
    public final Button submitButton;

    public WorkScheduleAddBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        // findViewById returns null for an id missing from the inflated layout, so a field can be
        // null rather than causing an error here.
        dateText = root.findViewById(R.id.tv_date);
        entryContainer = root.findViewById(R.id.entry_container);
        addButton = root.findViewById(R.id.btn_add);
        skipButton = root.findViewById(R.id.btn_skip);
        submitButton = root.findViewById(R.id.btn_submit);
    }

    /**
     * Takes the view model but keeps nothing; callers must drive the views directly.
     */
    public void setViewModel(WorkScheduleViewModel viewModel) {
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
