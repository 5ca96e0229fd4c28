package retailerorder;

import android.content.Context;

import api.ClaimResponseListener;
import api.RetailerToDealerOrderService;
import dealerorder.DealerOrderTask;
import helper.ApiClientProvider;

/**
 * Lists the retailer-to-dealer orders that match the filter. The listener gets
 * ApiResult(RetailerToDealerOrderListResponseData | ApiError, TASK_ID); a refusal is also shown in
 * a dialog.
 */
public class RetailerToDealerOrderTask extends DealerOrderTask {

    public static final Integer TASK_ID = RetailerToDealerOrderTask.class.getName().hashCode();

    public RetailerToDealerOrderTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    @Override
    public void execute() {
        send(ApiClientProvider.get(context).create(RetailerToDealerOrderService.class).list(toCriteria(filter)), TASK_ID, true,
                body -> required(body.getData()));
    }
}
