/*
 * Binds the project demand list layout by looking up its recycler view once in the constructor.
 * The binding has no variables, so setViewModel keeps nothing and each ViewDataBinding hook does
 * nothing and reports no pending work.
 */
package z1;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;

import u8.ProjectDemandListViewModel;

/** Hand-written binding of project_demand_list_fragment. */
public class ProjectDemandListFragmentBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;

    public ProjectDemandListFragmentBinding(DataBindingComponent component, View root) {
        // Passing 0 means no observable fields are tracked, which is why onFieldChange can always
        // return false.
        super(component, root, 0);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    /**
     * The view model is ignored, and nothing in this class sets an adapter on the recycler view.
     */
    public void setViewModel(ProjectDemandListViewModel viewModel) {
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
