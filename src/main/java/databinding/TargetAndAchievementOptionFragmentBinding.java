/*
 * Data binding for the target and achievement option screen, which keeps only the root view. It
 * looks up no child views and binds no data, so the overrides report no variables and no pending
 * work.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import target.TargetAchievementViewModel;

/** Hand-written binding of target_and_achievement_option_fragment (a container for the menu). */
public class TargetAndAchievementOptionFragmentBinding extends ViewDataBinding {

    public TargetAndAchievementOptionFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
    }

    public void setViewModel(TargetAchievementViewModel viewModel) {
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
