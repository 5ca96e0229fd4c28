package u8;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.ProjectDemandDTO;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import u9.ValidationUtils;
import utils.DateUtils;
import utils.UiUtils;

/** One row per demand; the filter keeps the rows whose project or product matches the search text. */
public class ProjectDemandListAdapter extends RecyclerView.Adapter<ProjectDemandListAdapter.Holder> implements Filterable {

    private final Context context;
    private final List<ProjectDemandDTO> all = new ArrayList<>();
    private final List<ProjectDemandDTO> shown = new ArrayList<>();

    public ProjectDemandListAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<ProjectDemandDTO> list) {
        all.clear();
        if (list != null) all.addAll(list);
        shown.clear();
        shown.addAll(all);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                List<ProjectDemandDTO> found = new ArrayList<>();
                for (ProjectDemandDTO d : all) {
                    if (ValidationUtils.matchesSearch(d.getProjectName(), String.valueOf(query))
                            || ValidationUtils.matchesSearch(d.getProductName(), String.valueOf(query))) found.add(d);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                shown.clear();
                shown.addAll((List<ProjectDemandDTO>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_project_demand, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ProjectDemandDTO d = shown.get(position);
        holder.project.setText(UiUtils.getDisplayText(context, d.getProjectName()));
        holder.product.setText(UiUtils.formatString(context, R.string.project_demand_product, UiUtils.getDisplayText(context, d.getProductName()), UiUtils.formatNumber(context, d.getQuantity())));
        holder.date.setText(DateUtils.formatDate(d.getDemandDate()));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView project;
        final TextView product;
        final TextView date;

        Holder(View view) {
            super(view);
            project = view.findViewById(R.id.tv_project_name);
            product = view.findViewById(R.id.tv_product);
            date = view.findViewById(R.id.tv_demand_date);
        }
    }
}
