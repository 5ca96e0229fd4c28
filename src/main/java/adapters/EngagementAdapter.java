/*
 * Shows engagements in the shared searchable list but draws each row itself from the visit row
 * layout, with an optional check box. getTitle feeds both the row's first text and the inherited
 * search text, which joins the title with the subtitle. Selections are kept as ids in a set apart
 * from the filtered list, so they survive a new search.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalveno.generic.dto.EngagementDTO;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import adapter.SearchableListAdapter;

/**
 * Rows of the engagement list (the visit row), searched by counterpart, date, status and purpose.
 * The counterpart is the server's entity name or, for a visit not yet synced, the distributor's
 * (primary) or customer's name. When selectable, each row has a check box.
 */
public class EngagementAdapter extends SearchableListAdapter<EngagementDTO> {

    private final Context context;
    private final boolean selectable;
    private final Set<Long> selectedIds = new LinkedHashSet<>();
    /**
     * Both flags default to false and are read on every getTitle call. Setting them after
     * construction affects titles and searches computed afterwards.
     */
    private boolean primary;
    private boolean forProject;

    public EngagementAdapter(Context context, List<EngagementDTO> engagements, boolean canAddSummary, boolean selectable) {
        super(context, engagements);
        this.context = context;
        this.selectable = selectable;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setForProject(boolean forProject) {
        this.forProject = forProject;
    }

    @Override
    protected String getTitle(EngagementDTO item) {
        // An entity name always wins, and in project mode it is used even when null. Otherwise a
        // primary list names the distributor and any other list names the customer, each null when
        // absent.
        if (item.getEntityName() != null || forProject) return item.getEntityName();
        if (primary) return item.getDistributor() == null ? null : item.getDistributor().getName();
        return item.getCustomer() == null ? null : item.getCustomer().getCustomerName();
    }

    @Override
    protected String getSubtitle(EngagementDTO item) {
        return join(item.getVisitDate(), item.getApproveStatus(), item.getPurpose());
    }

    public List<Long> getSelectedIds() {
        // Returns a copy in selection order, so the caller can keep it while the selection
        // changes.
        return new ArrayList<>(selectedIds);
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public void setSelectAll(boolean selected) {
        selectedIds.clear();
        // getCount and getItem read the filtered list, so select-all takes only the rows the
        // current search shows.
        if (selected) for (int i = 0; i < getCount(); i++) selectedIds.add(getItem(i).getId());
        notifyDataSetChanged();
    }

    public void clearSelection() {
        setSelectAll(false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_visit, parent, false);
        EngagementDTO item = getItem(position);
        ((TextView) view.findViewById(R.id.tv_visit_entity)).setText(getTitle(item));
        ((TextView) view.findViewById(R.id.tv_visit_date)).setText(item.getVisitDate());
        ((TextView) view.findViewById(R.id.tv_visit_status)).setText(item.getApproveStatus());
        ((TextView) view.findViewById(R.id.tv_visit_purpose)).setText(item.getPurpose());
        CheckBox select = view.findViewById(R.id.cb_visit_select);
        // The listener is removed first so that setting a recycled box's state does not edit
        // another engagement's selection.
        select.setOnCheckedChangeListener(null);
        select.setVisibility(selectable ? View.VISIBLE : View.GONE);
        select.setChecked(selectedIds.contains(item.getId()));
        select.setOnCheckedChangeListener((button, checked) -> {
            if (checked) selectedIds.add(item.getId());
            else selectedIds.remove(item.getId());
        });
        return view;
    }
}
