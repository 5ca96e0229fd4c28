package invoice;

import android.content.Context;

import com.dalveno.generic.response.BaseAddResponse;
import com.dalveno.rtm.R;

import java.util.Locale;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import api.SecondaryOrderService;
import base.BasePresenter;
import exception.MissingDataException;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Makes the customer invoice of one approved secondary order, as one step of a run over several
 * orders (setCounts says which step). The listener gets ApiResult(Long invoice id | ApiError,
 * TASK_ID); a refusal is also shown in a dialog that names the step.
 */
public class InvoiceTask extends BasePresenter {

    public static final Integer TASK_ID = InvoiceTask.class.getName().hashCode();

    private int position = 1;
    private int total = 1;

    public InvoiceTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    /** This step's 1-based position in the run and the run's size. */
    public InvoiceTask setCounts(int position, int total) {
        this.position = position;
        this.total = total;
        return this;
    }

    public void submit(Long orderId) {
        Call<BaseAddResponse> call = ApiClientProvider.get(context).create(SecondaryOrderService.class).createInvoice(orderId);
        addCall(call);
        showProgress();
        call.enqueue(new ApiCallback<BaseAddResponse>(context) {
            @Override
            public void onSuccess(Response<BaseAddResponse> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    if (response.body().getData() == null) throw new MissingDataException(errorContext, "Data");
                    listener.onResult(new ApiResult(response.body().getData().getId(), TASK_ID));
                } catch (Exception ex) {
                    onError(ex);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, String.format(Locale.US, "%d/%d: %s", position, total, t.getMessage()));
                listener.onResult(new ApiResult(new ApiError(), TASK_ID));
            }
        });
    }
}
