package com.dalveno.generic.ui.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dalveno.generic.dto.UserDTO;
import com.dalveno.rtm.R;

import java.util.ArrayList;

import helper.UserUtils;
import menu.MenuFragment;
import model.MiddlewareMenuItem;

/** The start screen: who is signed in, and the menu of the jobs that the user's profile lists. */
public class DashboardFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        showMenu();
    }

    /** Shows the stored profile's name and menu; HomeActivity calls it again once the profile is loaded. */
    public void showMenu() {
        View view = getView();
        if (view == null) return;
        UserDTO user = UserUtils.getUser(requireContext());
        TextView userName = view.findViewById(R.id.tv_user_name);
        userName.setText(user == null ? getString(R.string.common_loading) : user.getName());
        ArrayList<MiddlewareMenuItem> items = new ArrayList<>(UserUtils.getMenus(requireContext(), null));
        getChildFragmentManager().beginTransaction()
                .replace(R.id.menu_fragment_container, MenuFragment.newInstance(items))
                .commitNow();
    }
}
