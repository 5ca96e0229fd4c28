package incomerequest;

import android.content.Context;

import com.dalveno.generic.dto.microservice.NewIncomeRequestDto;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import services.ServiceIncomeService;

/** Records a service income and hands the listener the new income's id (Long) under TAG, or an ApiError after showing the refusal. */
public class IncomeSubmitRequest extends BasePresenter {

    public static final Integer TAG = IncomeSubmitRequest.class.getName().hashCode();

    private NewIncomeRequestDto body;

    public IncomeSubmitRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setBody(NewIncomeRequestDto body) {
        this.body = body;
    }

    public void execute() {
        send(ApiClientProvider.get(context).create(ServiceIncomeService.class).addIncome(body), TAG, true,
                answer -> required(required(answer.getData()).getId()));
    }
}
