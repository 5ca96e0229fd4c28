/*
 * Shows the summary screen. It inflates a layout and switches the app bar's up arrow to a black
 * back icon. It then fills a child container with a menu fragment that lists the items returned by
 * MenuItemUtils.
 */
package com.dalveno.generic.ui.summary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalveno.rtm.R;

import helper.MenuItemUtils;

import menu.MenuFragment;

import java.util.ArrayList;
import java.util.Objects;

public class SummaryFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Appbar setup
        if(getActivity() != null) {
            // The cast and requireNonNull mean this screen needs a host AppCompatActivity that has
            // a support action bar; without one this line throws.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            Objects.requireNonNull(actionBar).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }

        // The raw ArrayList cast needs getMenuItems to return an ArrayList at runtime. Using the
        // child fragment manager ties the menu fragment to this fragment's lifecycle, and replace
        // swaps out any menu already in the container when the view is recreated.
        MenuFragment menuFragment = MenuFragment.newInstance((ArrayList) MenuItemUtils.getMenuItems(getContext()));
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.menu_fragment_container, menuFragment);
        transaction.commit();
    }
}
