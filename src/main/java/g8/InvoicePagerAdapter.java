/*
 * Backs a ViewPager with fragments taken from TabItem entries; the page count, each fragment and
 * each title all read the same list by position.
 */
package g8;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import p1.TabItem;

/** The pages of a ViewPager, one per tab item, titled by the items. */
public class InvoicePagerAdapter extends FragmentPagerAdapter {

    private final List<TabItem> tabs;

    public InvoicePagerAdapter(FragmentManager manager, List<TabItem> tabs) {
        // With this behaviour only the page on screen is resumed, and the other pages stay
        // started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.tabs = tabs == null ? new ArrayList<>() : tabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the item's own fragment instance; FragmentPagerAdapter calls this only when it
        // holds no fragment for that position yet.
        return tabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }
}
