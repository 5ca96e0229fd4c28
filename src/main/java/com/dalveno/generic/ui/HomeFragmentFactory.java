package com.dalveno.generic.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import com.dalveno.generic.akijFlour.ui.order.OrderListFragment;

/**
 * Builds the navigation graph's screens that take constructor values. The secondary order list
 * takes (isPrimary, historyType); its destination's arguments (IS_PRIMARY_ORDER, ORDER_TYPE) set
 * both again when the screen reads them, so it starts here as the secondary order history.
 */
public class HomeFragmentFactory extends FragmentFactory {

    @NonNull
    @Override
    public Fragment instantiate(@NonNull ClassLoader classLoader, @NonNull String className) {
        if (OrderListFragment.class.getName().equals(className)) return new OrderListFragment(false, "ORDER_HISTORY");
        return super.instantiate(classLoader, className);
    }
}
