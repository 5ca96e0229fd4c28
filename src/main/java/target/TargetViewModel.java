/*
 * Builds the target report's three tabs, one per depth of the market tree, each titled from a
 * string resource and holding a MarketTargetTabFragment for that depth; getTabs returns nothing
 * until loadTabs has run.
 */
package target;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import p1.TabItem;

/** The target report's tabs: market target against achievement at each depth of the market tree. */
public class TargetViewModel extends ViewModel {

    private int type;
    private final List<TabItem> tabs = new ArrayList<>();

    public void setType(int type) {
        this.type = type;
    }

    public void loadTabs(Context context) {
        // Clearing first keeps a second call from doubling the list, so each call leaves exactly
        // three tabs.
        tabs.clear();
        for (int depth = 1; depth <= 3; depth++) {
            tabs.add(new TabItem(context.getString(depth == 1 ? R.string.target_tab_first : depth == 2 ? R.string.target_tab_second : R.string.target_tab_third),
                    MarketTargetTabFragment.newInstance(depth)));
        }
    }

    public List<TabItem> getTabs() {
        return tabs;
    }
}
