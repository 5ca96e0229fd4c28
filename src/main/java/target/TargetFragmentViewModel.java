package target;

import java.util.ArrayList;
import java.util.List;

import p1.TabItem;

/** The target screen's filter and its tabs (one per depth of the market tree). */
public class TargetFragmentViewModel extends AchievementViewModel {

    private final List<TabItem> tabs = new ArrayList<>();

    public List<TabItem> getTabs() {
        if (tabs.isEmpty()) {
            String[] titles = {"Region", "Area", "Territory"};
            for (int depth = 1; depth <= 3; depth++) {
                tabs.add(new TabItem(titles[depth - 1], MarketTargetTabFragment.newInstance(depth, TargetFragmentViewModel.class)));
            }
        }
        return tabs;
    }
}
