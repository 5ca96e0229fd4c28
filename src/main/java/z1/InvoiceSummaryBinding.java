/*
 * Exposes the invoice summary's TabLayout and ViewPager, found once in the root, for the screen to
 * pair with an adapter; no variables are bound.
 */
package z1;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.dalveno.rtm.R;
import com.google.android.material.tabs.TabLayout;

/** Hand-written binding of invoice_summary: the tab strip and its pager. */
public class InvoiceSummaryBinding extends ViewDataBinding {

    public final TabLayout tabLayout;
    public final ViewPager viewPager;

    public InvoiceSummaryBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
    }

    /**
     * Unlike the other inflate methods here, this goes through DataBindingUtil, which picks the
     * binding class for the layout from the app's binding mapper and returns it cast to this type;
     * no parent is given and the view isn't attached.
     */
    public static InvoiceSummaryBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.invoice_summary, null, false);
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
