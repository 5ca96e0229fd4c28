package tasks;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import invoicelist.DateRange;
import services.CustomerInvoiceService;
import utils.DateUtils;

/**
 * Fetches the customer invoices of a date range (setParams) and hands the listener a List of
 * CustomerInvoiceListDTO under REQUEST_TYPE, or an ApiError after showing what went wrong.
 */
public class InvoiceFetchTask extends BasePresenter {

    public static final Integer REQUEST_TYPE = InvoiceFetchTask.class.getName().hashCode();

    private DateRange params;

    public InvoiceFetchTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setParams(DateRange params) {
        this.params = params;
    }

    public void execute() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        if (params != null) {
            criteria.setFromDate(DateUtils.formatDate(params.getFromDate()));
            criteria.setToDate(DateUtils.formatDate(params.getToDate()));
        }
        send(ApiClientProvider.get(context).create(CustomerInvoiceService.class).getInvoiceList(criteria), REQUEST_TYPE, true,
                body -> required(required(body.getData()).getContent()));
    }
}
