/*
 * Hosts two child menu panes: a team menu that follows a selected menu id, and a fixed team
 * summary menu. In onActivityCreated the fragment gets its TeamViewModel, observes the selected
 * menu id, fetches teams if none are cached, then shows the menu for id 0 and the summary menu. A
 * finished FetchTeamsTask calls back into onRequestResult, which stores the returned id in the
 * view model. The id observer then rebuilds the team menu for that id. The context captured in
 * onAttach is what both menu helpers and the task are given.
 */
package com.dalveno.generic.ui.team;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;

import menu.TeamMenuFragment;
import menu.TeamSummaryMenuFragment;

import teams.TeamMenuHelper;
import teams.TeamSummaryHelper;
import teams.TeamViewModel;

import java.util.ArrayList;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import request.MenuRequest;

import u9.ValidationUtils;

import tasks.FetchTeamsTask;

import databinding.TeamFragmentBinding;

public class TeamFragment extends Fragment implements ClaimResponseListener {

    private TeamFragmentBinding binding;
    private TeamViewModel viewModel;
    private Context context;

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState
    ) {
        this.binding = DataBindingUtil.inflate(
            inflater, R.layout.team_fragment, container, false);
        this.binding.setLifecycleOwner(this.getViewLifecycleOwner());
        // The null check only covers a detached fragment; requireNonNull still throws if the
        // hosting activity has no support action bar.
        if (getActivity() != null) {
            Objects.requireNonNull(
                (
                    (AppCompatActivity) getActivity()).getSupportActionBar())
                .setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) requireActivity()).onFragmentResumed();
    }

    /**
     * The view model is scoped to this fragment, so a recreated view that finds teams already
     * loaded skips the network call.
     */
    private void fetchTeamsIfEmpty() {
        if (this.viewModel.isTeamsEmpty()) {
            this.fetchTeams();
        }
    }

    /**
     * The helper's menu list is computed twice: once as the new child fragment's argument and
     * once, converted, into the view model. Replacing the container keeps at most one team menu
     * fragment in it.
     */
    private void showTeamMenu(Integer menuId) {
        MenuRequest request = new MenuRequest();
        request.setMenuId(menuId);
        TeamMenuFragment fragment = TeamMenuFragment.newInstance(
            (ArrayList) TeamMenuHelper.getMenus(this.context,request)
        );
        this.viewModel.setMenuList(
            ValidationUtils.toMenuList(
                TeamMenuHelper.getMenus(this.context,request)
            )
        );
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.menu_fragment_container, fragment);
        transaction.commit();
    }

    private void showTeamSummaryMenu() {
        TeamSummaryMenuFragment fragment = TeamSummaryMenuFragment.newInstance(
            (ArrayList) TeamSummaryHelper.getSummaryMenus(this.context)
        );
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.team_menu_fragment_container, fragment);
        transaction.commit();
    }


    /**
     * Passing this fragment as the listener routes the task's result to onRequestResult.
     */
    private void fetchTeams() {
        FetchTeamsTask task = new FetchTeamsTask(
            this.context, this
        );
        task.execute();
    }

    private void observeSelectedMenu() {
        this.observeMenuId(
            this.viewModel.getSelectedMenuId()
        );
    }

    private void observeMenuId(LiveData<Integer> data) {
        // Tying the observer to the view lifecycle drops it when the view is destroyed, so a
        // rebuilt view does not get duplicate menu updates.
        data.observe(this.getViewLifecycleOwner(), this::showTeamMenu);
    }


    @Override
    public void onResult(ApiResult result) {
        // Only team-fetch results are handled here; results tagged with any other action are
        // ignored.
        if (!ValidationUtils.isEqual(result.getKey(), FetchTeamsTask.ACTION_FETCH_TEAMS)) {
            return;
        }
        try {
            // An ApiError result, like a result that is not an Integer and fails the cast, ends in
            // the catch block. Such failures are only printed, and the selected id stays
            // unchanged.
            if (result.getData() instanceof ApiError) {
                throw new Exception();
            }
            this.viewModel.setSelectedMenuId((Integer) result.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.viewModel = (new ViewModelProvider(this)).get(TeamViewModel.class);
        this.binding.setViewModel(this.viewModel);
        // The observer is registered before the fetch starts, so an id set when the fetch finishes
        // reaches showTeamMenu. The explicit call with 0 shows a menu right away, before any
        // result arrives.
        this.observeSelectedMenu();
        this.fetchTeamsIfEmpty();
        this.showTeamMenu(0);
        this.showTeamSummaryMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
