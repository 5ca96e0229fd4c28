package base;

import android.view.Menu;
import android.view.MenuItem;

import com.dalveno.generic.ui.fragment.filter.FilterDateRangeFragment;
import com.dalveno.rtm.R;

import java.util.Calendar;

/**
 * Base of the filter screens. Their layouts embed a FilterDateRangeFragment, which reports each
 * picked range to onDateRangeChanged; the Apply item of the options menu calls applyFilter, which
 * puts the filter into the result and finishes.
 */
public abstract class BaseFilterActivity extends BaseActivity implements FilterDateRangeFragment.DateRangeListener {

    @Override
    public void onDateRangeChanged(Calendar startDate, Calendar endDate) {
    }

    protected abstract void applyFilter();

    /** Runs after the views are bound: shows the incoming range in the date fragment. */
    protected void initDateRange() {
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        initDateRange();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_apply) {
            applyFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
