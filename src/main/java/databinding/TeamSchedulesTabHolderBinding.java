/*
 * Holds the team schedules screen and keeps its month line in step with ScheduleDateViewModel.
 * setViewModel observes the selected month with the binding's lifecycle owner and writes it as the
 * full month name and four-digit year. The tab strip and ViewPager2 are public for the fragment to
 * fill and link.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.dalveno.rtm.R;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Locale;

import schedule.ScheduleDateViewModel;

/** Hand-written binding of team_schedules_tab_holder_fragment: the month (bound to the view model's month), the tabs and their pages. */
public class TeamSchedulesTabHolderBinding extends ViewDataBinding {

    public final TextView monthSelector;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;

    public TeamSchedulesTabHolderBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        monthSelector = root.findViewById(R.id.month_selector);
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
    }

    public void setViewModel(ScheduleDateViewModel viewModel) {
        // Requires the lifecycle owner to be set first. The MMMM yyyy pattern with Locale.US
        // always gives English month names, whatever the device language, and a null month clears
        // the line. A new formatter is made for each update, so none is shared across threads.
        viewModel.getSelectedMonth().observe(getLifecycleOwner(), month -> monthSelector.setText(
                month == null ? null : new SimpleDateFormat("MMMM yyyy", Locale.US).format(month.getTime())));
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
