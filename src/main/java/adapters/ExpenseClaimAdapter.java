/*
 * Shows expense claims in the shared two-line searchable list, formatting the date and the total
 * through the date and UI helpers.
 */
package adapters;

import android.content.Context;

import com.dalveno.generic.dto.ExpenseClaimDTO;

import java.util.List;

import adapter.SearchableListAdapter;
import utils.DateUtils;
import utils.UiUtils;

/** Expense claims: date and owner, then status and total; searchable on both lines. */
public class ExpenseClaimAdapter extends SearchableListAdapter<ExpenseClaimDTO> {

    private final Context context;

    public ExpenseClaimAdapter(Context context, List<ExpenseClaimDTO> claims) {
        super(context, claims);
        this.context = context;
    }

    @Override
    protected String getTitle(ExpenseClaimDTO claim) {
        // A claim without a user shows only the date, because join drops null parts.
        return join(DateUtils.formatDate(claim.getExpenseDate()), claim.getUser() == null ? null : claim.getUser().getName());
    }

    @Override
    protected String getSubtitle(ExpenseClaimDTO claim) {
        return join(claim.getStatus(), UiUtils.formatAmount(context, claim.getTotalAmount()));
    }
}
