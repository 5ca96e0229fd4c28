package menu;

import java.util.ArrayList;

import model.MiddlewareMenuItem;

/** The team hub's list of summary entries, one a row, without icons (a MenuFragment). */
public class TeamSummaryMenuFragment extends MenuFragment {

    public static TeamSummaryMenuFragment newInstance(ArrayList<MiddlewareMenuItem> items) {
        TeamSummaryMenuFragment fragment = new TeamSummaryMenuFragment();
        fragment.setArguments(MenuFragment.newInstance(items, true, false).getArguments());
        return fragment;
    }
}
