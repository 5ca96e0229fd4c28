/*
 * Builds one page of the invoice summary from a boolean argument. newInstance stores the argument,
 * and onCreateView reads it back to observe either the day-by-day history or the invoice list of
 * an InvoiceSummaryViewModel held by the hosting activity. Each time the observed list changes,
 * the page recomputes its count-and-amount line and installs a fresh adapter over the new list.
 * Any search filter applied to the old adapter is therefore dropped.
 */
package a8;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.dto.InvoiceHistoryDetailsDTO;
import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.rtm.R;

import java.util.List;

import adapter.SearchableListAdapter;
import adapters.InvoiceListAdapter;
import utils.DateUtils;
import utils.UiUtils;

/** One tab of the invoice summary: the invoices, or their history by day, with count and total. */
public class InvoiceSummaryPageFragment extends Fragment {

    /**
     * This is the argument key. Keeping the flag in the arguments bundle lets a re-created
     * fragment, built through the no-argument constructor, still know which page it is.
     */
    private static final String HISTORY = "HISTORY";

    public static InvoiceSummaryPageFragment newInstance(boolean history) {
        InvoiceSummaryPageFragment fragment = new InvoiceSummaryPageFragment();
        Bundle args = new Bundle();
        args.putBoolean(HISTORY, history);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.invoice_summary_page, container, false);
        ListView list = view.findViewById(R.id.list_view);
        TextView totals = view.findViewById(R.id.tv_summary_totals);
        // The ViewModel is scoped to the activity rather than the fragment, so both pages read the
        // same instance and the same lists.
        InvoiceSummaryViewModel viewModel = new ViewModelProvider(requireActivity()).get(InvoiceSummaryViewModel.class);
        if (requireArguments().getBoolean(HISTORY)) {
            // Tying the observer to the view lifecycle stops it when the page's view is destroyed,
            // and avoids a second observer when the view is rebuilt.
            viewModel.getHistoryList().observe(getViewLifecycleOwner(), days -> {
                int count = 0;
                double amount = 0;
                for (InvoiceHistoryDetailsDTO day : days) {
                    // Null counts and amounts count as zero. For example, days with 3 invoices for
                    // 100.0 and a null count for 50.5 give 3 invoices and 150.5.
                    count += day.getInvoiceCount() == null ? 0 : day.getInvoiceCount();
                    amount += day.getTotalAmount() == null ? 0 : day.getTotalAmount();
                }
                totals.setText(UiUtils.formatString(requireContext(), R.string.invoice_summary_totals, count, UiUtils.formatAmount(requireContext(), amount)));
                list.setAdapter(new SearchableListAdapter<InvoiceHistoryDetailsDTO>(requireContext(), days) {
                    @Override
                    protected String getTitle(InvoiceHistoryDetailsDTO item) {
                        return DateUtils.formatDate(item.getDate());
                    }

                    @Override
                    protected String getSubtitle(InvoiceHistoryDetailsDTO item) {
                        return UiUtils.formatString(requireContext(), R.string.invoice_history_row, item.getInvoiceCount(),
                                UiUtils.formatAmount(requireContext(), item.getTotalAmount()), UiUtils.formatAmount(requireContext(), item.getPaidAmount()));
                    }
                });
            });
        } else {
            viewModel.getInvoiceList().observe(getViewLifecycleOwner(), invoices -> {
                totals.setText(UiUtils.formatString(requireContext(), R.string.invoice_summary_totals, invoices.size(),
                        UiUtils.formatAmount(requireContext(), total(invoices))));
                // The adapter casts each element to InvoiceBaseDTO, so this list must hold only
                // invoices.
                list.setAdapter(new InvoiceListAdapter(requireContext(), viewModel.isPrimary(), viewModel.isForDealerOrder(), invoices));
            });
        }
        return view;
    }

    /**
     * Sums the non-null totals and skips null entries. An empty list gives 0.0.
     */
    private static double total(List<OrderBaseDTO> invoices) {
        double amount = 0;
        for (OrderBaseDTO invoice : invoices) {
            if (invoice != null && invoice.getTotalAmount() != null) amount += invoice.getTotalAmount();
        }
        return amount;
    }
}
