/*
 * Each subclass supplies its grouping through groupBy. onCreateView builds a RecyclerView with an
 * inline adapter over the rows list, then starts an OrderVsDeliveryRequest with this fragment as
 * its listener. onResult takes only results keyed by that request's TAG whose data is a List,
 * replaces rows with them and refreshes the adapter. The adapter and onResult share the one rows
 * list, so each bind reads the latest result.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.OrderVsDeliveryDTO;
import com.dalveno.rtm.R;

import java.util.ArrayList;
import java.util.List;

import api.ApiResult;
import api.ClaimResponseListener;
import reportrequest.OrderVsDeliveryRequest;
import u9.ValidationUtils;
import utils.UiUtils;

/** One tab of the order vs delivery report: a row per group with its ordered and delivered quantity. */
public abstract class OrderVsDeliveryListFragment extends Fragment implements ClaimResponseListener {

    /**
     * Final and only changed in place, so the adapter keeps reading the same list after it is
     * refilled.
     */
    private final List<OrderVsDeliveryDTO> rows = new ArrayList<>();
    /**
     * Null until onCreateView has run; onResult drops any result while it is still null.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /** USER, SKU or BRAND. */
    protected abstract String groupBy();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_order_vs_delivery_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // An empty anonymous ViewHolder, because each bind looks its views up on itemView
                // again.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_vs_delivery, parent, false)) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                OrderVsDeliveryDTO row = rows.get(position);
                View v = holder.itemView;
                ((TextView) v.findViewById(R.id.tv_name)).setText(UiUtils.getDisplayText(v.getContext(), row.getName()));
                ((TextView) v.findViewById(R.id.tv_ordered)).setText(UiUtils.formatString(v.getContext(), R.string.order_vs_delivery_ordered, UiUtils.formatNumber(v.getContext(), row.getOrderedQuantity())));
                ((TextView) v.findViewById(R.id.tv_delivered)).setText(UiUtils.formatString(v.getContext(), R.string.order_vs_delivery_delivered, UiUtils.formatNumber(v.getContext(), row.getDeliveredQuantity())));
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        };
        list.setAdapter(adapter);
        // Started only after the adapter is set, so the result has a list to fill when it arrives.
        new OrderVsDeliveryRequest(getContext(), this, groupBy()).execute();
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(ApiResult result) {
        // Skips results from other requests, data that is not a List, and results that arrive
        // before the view was built.
        if (!ValidationUtils.isEqual(result.getKey(), OrderVsDeliveryRequest.TAG) || !(result.getData() instanceof List) || adapter == null) return;
        rows.clear();
        // The cast assumes the elements are OrderVsDeliveryDTO; a different element type would
        // only fail when a row is bound.
        rows.addAll((List<OrderVsDeliveryDTO>) result.getData());
        adapter.notifyDataSetChanged();
    }
}
