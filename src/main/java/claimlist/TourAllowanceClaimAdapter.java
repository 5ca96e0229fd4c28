/*
 * Fills each claim row from three text views that the holder finds once per inflated row. The list
 * itself is kept and shown by SearchableRecyclerAdapter, which setList feeds.
 */
package claimlist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.TourAllowanceClaimDTO;
import com.dalveno.rtm.R;

import java.util.List;

import adapter.SearchableRecyclerAdapter;
import utils.AmountFormatter;
import utils.DateUtils;
import utils.UiUtils;

/** The tour-allowance claims: day, allowance and coloured approval status. */
public class TourAllowanceClaimAdapter extends SearchableRecyclerAdapter<TourAllowanceClaimDTO, TourAllowanceClaimAdapter.Holder> {

    public TourAllowanceClaimAdapter(Context context) {
        super(context, R.layout.tour_allowance_claim_list_item);
    }

    public void setList(List<TourAllowanceClaimDTO> claims) {
        // Hands the claims to the base adapter without touching them.
        setItems(claims);
    }

    @Override
    protected Holder createHolder(View row) {
        return new Holder(row);
    }

    @Override
    protected void bind(Holder holder, TourAllowanceClaimDTO claim) {
        holder.date.setText(DateUtils.formatDate(claim.getClaimDate()));
        holder.amount.setText(AmountFormatter.format(claim.getAmount()));
        // The status text comes from UiUtils using the row's own context, since the adapter does
        // not keep one.
        holder.status.setText(UiUtils.getStatusText(holder.itemView.getContext(), claim.getStatus()));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView amount;
        final TextView status;

        Holder(View row) {
            super(row);
            date = row.findViewById(R.id.tv_claim_date);
            amount = row.findViewById(R.id.tv_amount);
            status = row.findViewById(R.id.tv_status);
        }
    }
}
