/*
 * Fetches the dealer types through DealerService with sendQuietly and hands the result to the
 * listener under KEY.
 */
package d3;

import android.content.Context;

import api.ApiError;
import api.ClaimResponseListener;
import base.BasePresenter;
import g2.DealerService;
import helper.ApiClientProvider;

/** Fetches the dealer types; the listener gets the list, or an ApiError, under KEY. */
public class DealerTypeListManager extends BasePresenter {

    public static final Integer KEY = DealerTypeListManager.class.getName().hashCode();

    public DealerTypeListManager(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void getDealerTypeList() {
        // The body is unwrapped twice, first to its data and then to that data's content, and each
        // level passes through required under the label Dealer types.
        sendQuietly(ApiClientProvider.get(context).create(DealerService.class).getDealerTypeList(), KEY,
                body -> required(required(body.getData(), "Dealer types").getContent(), "Dealer types"));
    }
}
