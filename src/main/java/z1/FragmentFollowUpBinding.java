/*
 * Looks up three views of the follow-up screen once, at construction, and exposes them as final
 * fields for the screen code to fill and toggle; the binding holds no variables and runs no
 * binding expressions of its own.
 */
package z1;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

/** Hand-written binding of fragment_follow_up: the date rows' container, the list and the empty state. */
public class FragmentFollowUpBinding extends ViewDataBinding {

    public final LinearLayout dateContainer;
    public final View emptyLayout;
    public final View listLayout;

    public FragmentFollowUpBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        dateContainer = root.findViewById(R.id.date_container);
        emptyLayout = root.findViewById(R.id.empty_layout);
        listLayout = root.findViewById(R.id.list_layout);
    }

    /**
     * These five overrides keep the data-binding machinery idle: no observed fields, no variables
     * accepted, nothing to execute or invalidate.
     */
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
