/*
 * Exposes the survey list's RecyclerView, looked up once in the root, for the screen to set up;
 * the static inflate builds the binding straight from the layout.
 */
package z1;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;

/** Hand-written binding of fridge_stock_survey_list_fragment. */
public class FridgeStockSurveyListFragmentBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;

    public FridgeStockSurveyListFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    /**
     * Inflation uses no parent and doesn't attach, so the root's layout params aren't generated
     * against a parent and the caller attaches the view.
     */
    public static FridgeStockSurveyListFragmentBinding inflate(LayoutInflater inflater) {
        return new FridgeStockSurveyListFragmentBinding(null, inflater.inflate(R.layout.fridge_stock_survey_list_fragment, null, false));
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
