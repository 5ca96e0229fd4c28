/*
 * Binds the customer invoice list layout: a count text, a total text and the RecyclerView, each
 * found by id at construction. inflate creates the layout and its binding in one step.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;

/** Hand-written binding of fragment_customer_invoice_list: the count and total, and the list. */
public class FragmentCustomerInvoiceListBinding extends ViewDataBinding {

    public final TextView countText;
    public final TextView totalText;
    public final RecyclerView recyclerView;

    public FragmentCustomerInvoiceListBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        countText = root.findViewById(R.id.count_text);
        totalText = root.findViewById(R.id.total_text);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public static FragmentCustomerInvoiceListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // DataBindingUtil.inflate returns the binding built by the mapper entry for
        // fragment_customer_invoice_list. With attachToParent false, the parent only supplies
        // layout parameters to the root; with true, the root is also added to it.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_customer_invoice_list, parent, attachToParent);
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
