/*
 * Fetches one customer invoice by the id in the fragment's arguments and fills the inflated layout
 * when the answer arrives. onCreateView starts the request and returns the view at once, so the
 * view stays empty until the callback calls show. show writes a single formatted header and hands
 * the invoice's lines to a SearchableListAdapter, which takes each line's title and subtitle from
 * the two overrides.
 */
package com.dalveno.generic.rtm.ui.invoice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dalveno.generic.dto.CustomerInvoiceDTO;
import com.dalveno.generic.dto.CustomerInvoiceDetailsDTO;
import com.dalveno.generic.response.CustomerInvoiceResponse;
import com.dalveno.rtm.R;

import adapter.SearchableListAdapter;
import api.ApiCallback;
import helper.ApiClientProvider;
import retrofit2.Response;
import services.CustomerInvoiceService;
import utils.DateUtils;
import utils.UiUtils;

/**
 * The destination dest_rtm_invoice_details: a customer invoice (argument DETAILS_ID_KEY) at trade
 * price, without discounts: its customer, date, status and total, and its product lines.
 */
public class InvoiceDetailsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rtm_invoice_details, container, false);
        // requireArguments throws when the fragment has no arguments; a Bundle without the key
        // gives 0 from getLong, and that id is still requested.
        long id = requireArguments().getLong("DETAILS_ID_KEY");
        ApiClientProvider.get(requireContext()).create(CustomerInvoiceService.class).fetchById(id)
                .enqueue(new ApiCallback<CustomerInvoiceResponse>(requireContext()) {
                    @Override
                    public void onSuccess(Response<CustomerInvoiceResponse> response) {
                        // isAdded stops the update when the answer arrives after the fragment has
                        // left its activity, where requireContext would throw; a missing body or
                        // data leaves the screen empty without any message.
                        if (isAdded() && response.body() != null && response.body().getData() != null) {
                            show(view, response.body().getData().getCustomerInvoice());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The same isAdded guard applies here, so a failure that arrives after the
                        // fragment is detached shows no dialog.
                        if (isAdded()) UiUtils.showDialog(requireContext(), R.string.dialog_title_error, t.getMessage());
                    }
                });
        // The view is returned before the call completes; the callback holds this same view and
        // fills it later through show.
        return view;
    }

    /**
     * The header is one string built from invoice_details_header: the id, the customer name (null
     * when there is no customer), the formatted invoice date, the status, and the formatted total.
     */
    private void show(View view, CustomerInvoiceDTO invoice) {
        ((TextView) view.findViewById(R.id.tv_invoice_header)).setText(UiUtils.formatString(requireContext(), R.string.invoice_details_header,
                invoice.getId(), invoice.getCustomer() == null ? null : invoice.getCustomer().getCustomerName(),
                DateUtils.formatDate(invoice.getInvoicedAt()), invoice.getStatus(), UiUtils.formatAmount(requireContext(), invoice.getTotalAmount())));
        ((ListView) view.findViewById(R.id.list_view)).setAdapter(new SearchableListAdapter<CustomerInvoiceDetailsDTO>(requireContext(), invoice.getCustomerInvoiceDetailList()) {
            @Override
            protected String getTitle(CustomerInvoiceDetailsDTO line) {
                // A line with no product gets a null title.
                return line.getProduct() == null ? null : line.getProduct().getName();
            }

            @Override
            protected String getSubtitle(CustomerInvoiceDetailsDTO line) {
                // The subtitle joins the formatted quantity and the line's formatted total amount
                // through invoice_details_line.
                return UiUtils.formatString(requireContext(), R.string.invoice_details_line, UiUtils.formatNumber(requireContext(), line.getQuantity()),
                        UiUtils.formatAmount(requireContext(), line.getTotalAmount()));
            }
        });
    }
}
