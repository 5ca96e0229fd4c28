/*
 * Binds the movement list layout: the RecyclerView, the add button and the ChipGroup holding the
 * status chips, each found by id when the binding is built. Because executeBindings does nothing,
 * the owning code fills chips and list through these fields. The view model given to setViewModel
 * is only stored.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;
import com.google.android.material.chip.ChipGroup;

import filter.MovementViewModel;

/** Hand-written binding of fragment_movement_list: the status chips, the list and the add button. */
public class FragmentMovementListBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;
    public final Button addButton;
    public final ChipGroup chipContainer;
    private MovementViewModel viewModel;

    public FragmentMovementListBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        recyclerView = root.findViewById(R.id.recycler_view);
        addButton = root.findViewById(R.id.add_button);
        chipContainer = root.findViewById(R.id.chip_container);
    }

    public static FragmentMovementListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // DataBindingUtil finds this class through the fragment_movement_list entry in
        // AppBinderMapper; with attachToParent false, the root comes back unattached.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_movement_list, parent, attachToParent);
    }

    public void setViewModel(MovementViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
