/*
 * Each tab observes an activity-scoped AchievementViewModel, or the subclass named in its
 * arguments. On every filter value it runs the task for its depth: 1, 2, or any other value for
 * the third task. The task's list result replaces the rows. The inline RecyclerView adapter binds
 * each row's market name, target and achievement into the forecast item layout and hides the
 * forecast field. The arguments carry both the depth and the view model class, so both survive
 * recreation.
 */
package target;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.MarketTargetAchievementDTO;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import api.ApiResult;
import api.ClaimResponseListener;
import app.target.MarketTargetAchievementSecondTask;
import app.target.MarketTargetAchievementTask;
import app.target.MarketTargetAchievementThirdTask;
import model.ReportFilter;
import onReceiveClicked.MarketTargetFilter;
import utils.AmountFormatter;
import utils.UiUtils;

/** One tab of the target report: the markets at one depth with their month target and achievement. */
public class MarketTargetTabFragment extends Fragment implements ClaimResponseListener {

    /**
     * Backing list of the adapter; onResult replaces its contents and then notifies the adapter.
     */
    private final List<MarketTargetAchievementDTO> rows = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * Uses the base AchievementViewModel as the filter source.
     */
    public static MarketTargetTabFragment newInstance(int depth) {
        return newInstance(depth, AchievementViewModel.class);
    }

    /** The tab reloads whenever the filter of the given activity-scoped view model changes. */
    public static MarketTargetTabFragment newInstance(int depth, Class<? extends AchievementViewModel> filterSource) {
        MarketTargetTabFragment fragment = new MarketTargetTabFragment();
        Bundle args = new Bundle();
        args.putInt("DEPTH", depth);
        // A Class is Serializable, so it can be stored in the Bundle and read back after the
        // fragment is recreated.
        args.putSerializable("FILTER_SOURCE", filterSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView, or this cast fails.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_order_vs_delivery_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // An anonymous subclass is needed because ViewHolder is abstract; child views are
                // looked up again on each bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_forecast, parent, false)) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                MarketTargetAchievementDTO row = rows.get(position);
                View v = holder.itemView;
                ((TextView) v.findViewById(R.id.tv_market_name)).setText(UiUtils.getDisplayText(v.getContext(), row.getMarketName()));
                ((TextView) v.findViewById(R.id.tv_target)).setText(UiUtils.formatString(v.getContext(), R.string.forecast_target, AmountFormatter.format(row.getTargetAmount())));
                ((TextView) v.findViewById(R.id.tv_achieved)).setText(UiUtils.formatString(v.getContext(), R.string.forecast_achieved, AmountFormatter.format(row.getAchievementAmount())));
                // The shared item layout has a forecast field that this report does not fill.
                v.findViewById(R.id.tv_forecast).setVisibility(View.GONE);
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        };
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        @SuppressWarnings("unchecked")
        Class<? extends AchievementViewModel> source = (Class<? extends AchievementViewModel>) requireArguments().getSerializable("FILTER_SOURCE");
        // The view lifecycle owner stops updates once the view is destroyed. LiveData that already
        // holds a value delivers it at once, so the tab loads straight away if a filter is set.
        new ViewModelProvider(requireActivity()).get(source).getFilter().observe(getViewLifecycleOwner(), this::load);
    }

    private void load(ReportFilter reportFilter) {
        // The view model holds null until the first setFilter, so nothing loads before then.
        if (reportFilter == null) return;
        MarketTargetFilter filter = new MarketTargetFilter();
        filter.setCalendar(reportFilter.getDate());
        filter.setMarketLevel(reportFilter.getMarketLevel());
        // Depths 1 and 2 pick their own tasks; any other value, such as 3 or 0, uses the third
        // task.
        int depth = requireArguments().getInt("DEPTH");
        if (depth == 1) {
            MarketTargetAchievementTask task = new MarketTargetAchievementTask(getContext(), this);
            task.setFilter(filter);
            task.load();
        } else if (depth == 2) {
            MarketTargetAchievementSecondTask task = new MarketTargetAchievementSecondTask(getContext(), this);
            task.setFilter(filter);
            task.load();
        } else {
            MarketTargetAchievementThirdTask task = new MarketTargetAchievementThirdTask(getContext(), this);
            task.setFilter(filter);
            task.load();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(ApiResult result) {
        // Needs the adapter from onCreateView; any payload that is not a list is ignored.
        if (adapter == null || !(result.getData() instanceof List)) return;
        rows.clear();
        rows.addAll((List<MarketTargetAchievementDTO>) result.getData());
        // A full rebind, since the whole list is replaced.
        adapter.notifyDataSetChanged();
    }
}
