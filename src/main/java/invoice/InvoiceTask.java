package invoice;

import android.content.Context;

import java.util.Locale;

import api.ClaimResponseListener;
import api.SecondaryOrderService;
import base.BasePresenter;
import helper.ApiClientProvider;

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
        send(ApiClientProvider.get(context).create(SecondaryOrderService.class).createInvoice(orderId), TASK_ID, true,
                body -> required(body.getData()).getId());
    }

    /** A refusal names the step: "2/3: the server's message". */
    @Override
    protected void showErrorDialog(int titleRes, String message) {
        super.showErrorDialog(titleRes, String.format(Locale.US, "%d/%d: %s", position, total, message));
    }
}
