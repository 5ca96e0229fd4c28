/*
 * Data binding for the team screen that keeps only the root view and the TeamViewModel passed
 * through setViewModel. It looks up no child views and binds nothing through data binding:
 * setVariable refuses every id and executeBindings is empty.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import teams.TeamViewModel;

/** Hand-written binding of team_fragment: the containers of the team menu and the summary menu. */
public class TeamFragmentBinding extends ViewDataBinding {

    private TeamViewModel viewModel;

    public TeamFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }

    public void setViewModel(TeamViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
