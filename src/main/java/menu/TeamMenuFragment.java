package menu;

import java.util.ArrayList;

import model.MiddlewareMenuItem;

/** The team hub's grid of the team's menu entries (a MenuFragment). */
public class TeamMenuFragment extends MenuFragment {

    public static TeamMenuFragment newInstance(ArrayList<MiddlewareMenuItem> items) {
        TeamMenuFragment fragment = new TeamMenuFragment();
        fragment.setArguments(MenuFragment.newInstance(items).getArguments());
        return fragment;
    }
}
