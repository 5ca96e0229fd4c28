/*
 * Exposes the forecast list's RecyclerView, found once in the given root, for the screen to give
 * an adapter and items; nothing is bound through variables.
 */
package z1;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;

/** Hand-written binding of forecast_list_fragment. */
public class FragmentForecastListBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;

    /**
     * The zero passed up is the count of observed local fields, which matches onFieldChange never
     * reporting a change.
     */
    public FragmentForecastListBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
