package widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.chip.ChipGroup;

import java.util.List;

/**
 * A ChipGroup with the checked-state listener of later Material releases (the build's Material
 * 1.4.0 reports one checked id): the listener gets the ids of the checked chips, empty when the
 * checked chip is unchecked.
 */
public class StatusChipGroup extends ChipGroup {

    public interface OnCheckedStateChangeListener {
        void onCheckedChanged(ChipGroup group, List<Integer> checkedIds);
    }

    public StatusChipGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedStateChangeListener(OnCheckedStateChangeListener listener) {
        setOnCheckedChangeListener(listener == null ? null : (group, checkedId) -> listener.onCheckedChanged(group, getCheckedChipIds()));
    }
}
