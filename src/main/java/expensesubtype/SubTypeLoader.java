package expensesubtype;

import android.content.Context;

import api.ClaimResponseListener;
import api.ExpenseTypeApi;
import base.BasePresenter;
import helper.ApiClientProvider;

/**
 * Loads the sub types of the expense type set with setExpenseTypeId. The listener gets
 * ApiResult(List of ExpenseSubTypeDTO | ApiError, TASK_KEY).
 */
public class SubTypeLoader extends BasePresenter {

    public static final Integer TASK_KEY = SubTypeLoader.class.getName().hashCode();

    private Long expenseTypeId;

    public SubTypeLoader(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setExpenseTypeId(Long expenseTypeId) {
        this.expenseTypeId = expenseTypeId;
    }

    @Override
    public void load() {
        send(ApiClientProvider.get(context).create(ExpenseTypeApi.class).getSubTypes(expenseTypeId), TASK_KEY, false,
                body -> required(body.getData()).getContent());
    }
}
