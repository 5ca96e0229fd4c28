/*
 * Hosts a two-tab pager: tab 0 shows NotificationListFragment and tab 1 shows NoticeFragment, with
 * titles read from string resources through the application context. The binding is inflated in
 * onCreateView, and onActivityCreated, which the fragment lifecycle runs after it, reads the
 * starting tab from the arguments and then builds the pager, so holderBinding is already set when
 * setupTabs uses it.
 */
package com.dalveno.generic.ui.notification;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.rtm.R;

import g8.InvoicePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import k8.NoticeFragment;
import k8.NotificationHolderViewModel;

import p1.TabItem;

import z1.NotificationHolderFragmentBinding;

public class NotificationHolderFragment extends Fragment {

    private Context context;
    private NotificationHolderFragmentBinding holderBinding;
    private NotificationHolderViewModel viewModel;
    private InvoicePagerAdapter pagerAdapter;
    /**
     * Index of the page shown first: 0 selects the notification tab and 1 the notice tab.
     */
    private int currentTabPosition = 0;
    private List<TabItem> tabItems;

    public NotificationHolderFragment() {
        // Required empty public constructor
    }

    private void setupTabs() {
        tabItems = new ArrayList<>();
        TabItem tabItem = new TabItem(DalveNoApplication.getInstance().getApplicationContext().getResources().getString(R.string.dashboard_menu_notification), new NotificationListFragment());
        tabItems.add(tabItem);
        tabItem = new TabItem(DalveNoApplication.getInstance().getApplicationContext().getResources().getString(R.string.notice), new NoticeFragment());
        tabItems.add(tabItem);
        // The child fragment manager is used because the tab fragments are nested inside this
        // fragment and must follow its lifecycle.
        pagerAdapter = new InvoicePagerAdapter(getChildFragmentManager(), tabItems);
        holderBinding.viewPager.setAdapter(pagerAdapter);
        // The page is chosen before the tab layout is linked, so the tab strip takes over the page
        // that is already selected.
        holderBinding.viewPager.setCurrentItem(currentTabPosition);
        holderBinding.tabLayout.setupWithViewPager(holderBinding.viewPager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(NotificationHolderViewModel.class);
        Bundle bundle = getArguments();
        if(bundle != null){
            // Bundle.getInt yields 0 when the key is absent, so missing arguments and a missing
            // key both fall back to the notification tab.
            currentTabPosition = bundle.getInt("TAB_CURRENT_ITEM_POSITION");
        }
        setupTabs();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        holderBinding = DataBindingUtil.inflate(
                inflater, R.layout.notification_holder_fragment, container, false);
        holderBinding.setFragment(this);
        return holderBinding.getRoot();
    }
}
