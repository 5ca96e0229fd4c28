/*
 * Hosts a tab strip over a pager that switches between a user list, an SKU list and a brand list,
 * where restricted users get no user tab. The context cached in onAttach decides which tabs exist.
 * The view binding is created in onCreateView, and onViewCreated then builds the adapter and links
 * the tabs to the pager. The binding is cleared in onDestroyView, so a recreated view gets a fresh
 * adapter and fresh tab fragments.
 */
package com.dalveno.generic.ui.orderVsDelivery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dalveno.rtm.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import helper.UserUtils;

import java.util.Objects;

import adapter.ScheduleTabsAdapter;

import fragment.BrandListFragment;
import fragment.SkuListFragment;
import fragment.UserListFragment;

import databinding.OrderVsDeliveryTabHolderBinding;

public class OrderVsDeliveryTabHolderFragment extends Fragment {

    private OrderVsDeliveryTabHolderBinding binding;
    private Context context;

    private static void bindTabTitle(
            @NonNull ScheduleTabsAdapter adapter, @NonNull TabLayout.Tab tab, int position) {
        tab.setText(adapter.getPageTitle(position));
    }

    private void setupTabs() {
        ScheduleTabsAdapter adapter = new ScheduleTabsAdapter(this);
        // For a restricted user only two tabs exist, SKU at position 0 and BRAND at position 1, so
        // tab positions depend on the user and must not be hard-coded elsewhere.
        if (!UserUtils.isRestrictedUser(context)) adapter.addFragment(new UserListFragment(), "USER");
        adapter.addFragment(new SkuListFragment(), "SKU");
        adapter.addFragment(new BrandListFragment(), "BRAND");

        binding.viewPager.setAdapter(adapter);
        // The adapter must already be set on the pager, because attach needs it to count the tabs.
        // Each tab's title comes from the title registered with addFragment.
        new TabLayoutMediator(
                binding.tabLayout,
                binding.viewPager,
                (tab, position) -> bindTabTitle(adapter, tab, position))
                .attach();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Cached here because setupTabs runs later and needs a context for the restricted-user
        // check.
        this.context = context;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = OrderVsDeliveryTabHolderBinding.inflate(inflater, container, false);
        if (getActivity() != null) {
            // The cast assumes the host is an AppCompatActivity, and requireNonNull throws if that
            // activity has no support action bar.
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is valid only between onCreateView and onDestroyView, so code running after
        // this point must not touch it.
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTabs();
    }
}
