package com.dalveno.rtm.support;

import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's spinner calls the selection listener after every setSelection, even when the
 * position does not change; a device calls it only when the selection changes. Screens that reset
 * a spinner to its current position from its own listener (the dealer form's market cascade) would
 * recurse without end, so this shadow calls the listener only for a new position (a new adapter
 * starts again at 0), and once: the layout that follows does not call it again. Registered in
 * robolectric.properties.
 */
@Implements(AbsSpinner.class)
public class SpinnerSelectionShadow extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner spinner;

    private int notifiedPosition = 0;

    @Filter(order = Filter.Order.AFTER)
    @Override
    protected void setSelection(int position) {
        if (position == notifiedPosition) return;
        notifiedPosition = position;
        SpinnerAdapter adapter = spinner.getAdapter();
        if (getItemSelectedListener() != null && adapter != null) {
            getItemSelectedListener().onItemSelected(spinner, null, position, adapter.getItemId(position));
            // told once, as a device tells it: the next layout finds nothing changed and does not tell again
            ReflectionHelpers.setField(AdapterView.class, spinner, "mOldSelectedPosition", position);
            ReflectionHelpers.setField(AdapterView.class, spinner, "mOldSelectedRowId", adapter.getItemId(position));
        }
    }

    @Filter(order = Filter.Order.AFTER)
    protected void setAdapter(SpinnerAdapter adapter) {
        notifiedPosition = 0;
    }
}
