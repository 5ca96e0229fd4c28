/*
 * Wraps the job-location fragment's root view as a ViewDataBinding with no child views looked up
 * and no variables. Every hook does nothing or returns false, so the binding only carries the
 * root.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Hand-written binding of view_user_job_location_fragment: the container of the map. */
public class ViewUserJobLocationFragmentBinding extends ViewDataBinding {

    public ViewUserJobLocationFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    /**
     * Rejects every variable id, so generic binding code cannot set one.
     */
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
