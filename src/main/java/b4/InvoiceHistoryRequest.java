package b4;

import android.content.Context;

import services.InvoiceHistoryService;
import api.ClaimResponseListener;
import helper.ApiClientProvider;
import request.InvoiceListTask;

/** Fetches the day by day history of one kind of invoice within the filter; the listener gets the list of InvoiceHistoryDetailsDTO. */
public class InvoiceHistoryRequest extends InvoiceListTask {

    public static final Integer REQUEST_KEY = InvoiceHistoryRequest.class.getName().hashCode();

    public InvoiceHistoryRequest(Context context, ClaimResponseListener listener) {
        super(context, listener, REQUEST_KEY);
    }

    public void execute(boolean primary, boolean forDealerOrder) {
        run(ApiClientProvider.get(context).create(InvoiceHistoryService.class).getHistory(primary, forDealerOrder, getCriteria()),
                response -> response.getData() == null ? null : response.getData().getContent());
    }
}
