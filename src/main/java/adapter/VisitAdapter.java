/*
 * Backs a ListView of visits with a full copy of the given list and a shown list that the filter
 * replaces. getView fills each row from the shown visit and wires its check box to a set of
 * selected ids. That set is separate from the shown list, so visits hidden by a search keep their
 * checked state. setSelectAll works on the visits currently shown.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalveno.generic.dto.VisitDTO;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import u9.ValidationUtils;

/**
 * Rows of the visit list, filtered by the search text (visited entity, visitor, purpose). When
 * selectable, each row has a check box and getSelectedIds returns the checked visits' ids.
 */
public class VisitAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private final List<VisitDTO> all = new ArrayList<>();
    private List<VisitDTO> shown = new ArrayList<>();
    private final boolean selectable;
    /**
     * The set keeps insertion order and holds no duplicates. getSelectedIds hands out this set
     * itself, so callers see later changes to the selection.
     */
    private final Set<Long> selectedIds = new LinkedHashSet<>();
    private Filter filter;

    public VisitAdapter(Context context, List<? extends VisitDTO> visits, Boolean selectable) {
        this.context = context;
        if (visits != null) all.addAll(visits);
        // shown starts as its own copy, so a filter result replacing it never alters the full
        // list.
        shown.addAll(all);
        this.selectable = ValidationUtils.isTrue(selectable);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public VisitDTO getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Set<Long> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectAll(boolean selected) {
        selectedIds.clear();
        // Selecting all adds only the visits the current search shows. Clearing drops every id,
        // shown or hidden.
        if (selected) for (VisitDTO visit : shown) selectedIds.add(visit.getId());
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_visit, parent, false);
        VisitDTO visit = getItem(position);
        ((TextView) view.findViewById(R.id.tv_visit_entity)).setText(visit.getEntityName());
        ((TextView) view.findViewById(R.id.tv_visit_date)).setText(visit.getVisitDate());
        ((TextView) view.findViewById(R.id.tv_visit_status)).setText(visit.getApproveStatus());
        ((TextView) view.findViewById(R.id.tv_visit_purpose)).setText(visit.getPurpose());
        CheckBox select = view.findViewById(R.id.cb_visit_select);
        // The listener is removed before setChecked. On a recycled row, the old listener would
        // otherwise add or remove the id of the visit the row showed before.
        select.setOnCheckedChangeListener(null);
        select.setVisibility(selectable ? View.VISIBLE : View.GONE);
        select.setChecked(selectedIds.contains(visit.getId()));
        // The lambda captures this row's visit, so toggling changes only that visit's id.
        select.setOnCheckedChangeListener((button, checked) -> {
            if (checked) selectedIds.add(visit.getId());
            else selectedIds.remove(visit.getId());
        });
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                List<VisitDTO> matches = new ArrayList<>();
                String query = text == null ? "" : text.toString();
                // Searches the full list rather than the shown one, so each new query starts from
                // every visit. A visit matches on its entity name, its visitor or its purpose.
                for (VisitDTO visit : all) {
                    if (ValidationUtils.matchesSearch(visit.getEntityName(), query)
                            || ValidationUtils.matchesSearch(visit.getVisitedBy(), query)
                            || ValidationUtils.matchesSearch(visit.getPurpose(), query)) matches.add(visit);
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                // Swapping in the new list makes getItem positions follow the filtered order.
                shown = (List<VisitDTO>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }
}
