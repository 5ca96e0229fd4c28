/*
 * Gives SearchableRecyclerAdapter the hooks it needs for the demand list: the row layout, holder
 * creation, binding of one demand to a row, and the texts to search. The holder caches the three
 * TextViews of a row so binding only sets their text.
 */
package u8;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.ProjectDemandDTO;
import com.dalveno.rtm.R;

import java.util.List;

import adapter.SearchableRecyclerAdapter;
import utils.DateUtils;
import utils.UiUtils;

/** One row per demand; the filter keeps the rows whose project or product matches the search text. */
public class ProjectDemandListAdapter extends SearchableRecyclerAdapter<ProjectDemandDTO, ProjectDemandListAdapter.Holder> {

    public ProjectDemandListAdapter(Context context) {
        super(context, R.layout.item_project_demand);
    }

    /**
     * Hands the list to the base adapter's setItems.
     */
    public void setList(List<ProjectDemandDTO> list) {
        setItems(list);
    }

    @Override
    protected Holder createHolder(View row) {
        return new Holder(row);
    }

    @Override
    protected void bind(Holder holder, ProjectDemandDTO d) {
        // An empty or blank project name shows the placeholder dash.
        holder.project.setText(UiUtils.getDisplayText(context, d.getProjectName()));
        // Product name and quantity fill one string resource. For example, "Cement" and 3.0 pass
        // "Cement" and "3" because formatNumber drops the .0. A missing name shows the dash, and a
        // null quantity becomes "".
        holder.product.setText(UiUtils.formatString(context, R.string.project_demand_product, UiUtils.getDisplayText(context, d.getProductName()), UiUtils.formatNumber(context, d.getQuantity())));
        holder.date.setText(DateUtils.formatDate(d.getDemandDate()));
    }

    @Override
    protected String[] getSearchTexts(ProjectDemandDTO d) {
        // Only these two fields are searched; the date is not.
        return new String[]{d.getProjectName(), d.getProductName()};
    }

    /**
     * Looks up the three views once when the row is created, not on every bind.
     */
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
