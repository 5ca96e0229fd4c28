/*
 * Binds one follow-up date row: the constructor finds the date TextView and setDate writes to it.
 */
package z1;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

/** Hand-written binding of item_follow_up_date_row: one follow-up date. */
public class ItemFollowUpDateRowBinding extends ViewDataBinding {

    private final TextView date;

    public ItemFollowUpDateRowBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        date = root.findViewById(R.id.tv_date);
    }

    /**
     * The text is shown exactly as passed, so any date formatting is done by the caller; null
     * clears the row.
     */
    public void setDate(String value) {
        date.setText(value);
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
