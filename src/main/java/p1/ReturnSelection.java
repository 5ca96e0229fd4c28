/*
 * A mutable Serializable holder. The flag is set through its setter, while the items change by
 * adding to the list that getItems returns.
 */
package p1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import u1.ReturnItem;

/** The products picked for return (one or, in multi-select, several). */
public class ReturnSelection implements Serializable {

    private boolean multiSelect;
    /**
     * Starts as an empty list and is never reassigned here, so a new instance hands out a non-null
     * list.
     */
    private List<ReturnItem> items = new ArrayList<>();

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public List<ReturnItem> getItems() {
        return items;
    }
}
