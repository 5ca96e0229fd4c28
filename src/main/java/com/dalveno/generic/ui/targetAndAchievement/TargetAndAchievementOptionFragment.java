/*
 * Shows a screen whose layout is bound to a TargetAchievementViewModel and whose menu area holds a
 * child MenuFragment built from MenuItemHelper's list. onAttach keeps the Context used to build
 * that list, and onCreateView inflates the binding and sets the back icon. onActivityCreated runs
 * after both, then creates the ViewModel, hands it to the binding and adds the menu.
 */
package com.dalveno.generic.ui.targetAndAchievement;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import menu.MenuFragment;

import com.dalveno.rtm.R;

import helper.MenuItemHelper;

import target.TargetAchievementViewModel;

import java.util.ArrayList;
import java.util.Objects;

import databinding.TargetAndAchievementOptionFragmentBinding;

public class TargetAndAchievementOptionFragment extends Fragment {
    private TargetAchievementViewModel viewModel;
    private TargetAndAchievementOptionFragmentBinding binding;
    private Context context;

    private void addMenuFragment() {
        MenuFragment menuFragment = MenuFragment.newInstance((ArrayList) MenuItemHelper.getMenuList(context), true, false);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Replace rather than add keeps a single MenuFragment in the container when the view is
        // created again.
        transaction.replace(R.id.menu_fragment_container, menuFragment);
        transaction.commit();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so unlike the activity-scoped models in the other fragments
        // here, it is not shared with sibling fragments.
        viewModel = new ViewModelProvider(this).get(TargetAchievementViewModel.class);
        binding.setViewModel(viewModel);
        addMenuFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.target_and_achievement_option_fragment, container, false);
        binding.setLifecycleOwner(this);
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // Throws NullPointerException when the host activity has no support action bar.
            Objects.requireNonNull(actionBar);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }
}
