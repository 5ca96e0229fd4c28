/*
 * Plain view binding, not data binding, for the order versus delivery screen. inflate builds the
 * layout, and the private constructor looks up the tab strip and the ViewPager2 once for callers
 * to use through the public fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.dalveno.rtm.R;
import com.google.android.material.tabs.TabLayout;

/** Hand-written view binding of order_vs_delivery_tab_holder. */
public class OrderVsDeliveryTabHolderBinding implements ViewBinding {

    private final View root;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;

    private OrderVsDeliveryTabHolderBinding(View root) {
        this.root = root;
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
    }

    /**
     * When attachToParent is true, the inflater returns parent itself, and that becomes getRoot().
     */
    public static OrderVsDeliveryTabHolderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new OrderVsDeliveryTabHolderBinding(inflater.inflate(R.layout.order_vs_delivery_tab_holder, parent, attachToParent));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
