package dealerorder;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.BaseResponse;
import com.dalveno.generic.response.DealerOrderListResponse;
import com.dalveno.rtm.R;

import java.util.Collections;
import java.util.function.Function;

import api.ApiCallback;
import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import api.DealerOrderService;
import base.BasePresenter;
import exception.MissingDataException;
import helper.ApiClientProvider;
import onReceiveClicked.OrderFilter;
import retrofit2.Call;
import retrofit2.Response;
import u9.ValidationUtils;
import utils.DateUtils;

/**
 * Lists the dealer orders that match the filter. The listener gets
 * ApiResult(DealerOrderListResponseData | ApiError, TASK_ID); a refusal is also shown in a dialog.
 */
public class DealerOrderTask extends BasePresenter {

    public static final Integer TASK_ID = DealerOrderTask.class.getName().hashCode();

    protected OrderFilter filter;

    public DealerOrderTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setFilter(OrderFilter filter) {
        this.filter = filter;
    }

    public void execute() {
        send(ApiClientProvider.get(context).create(DealerOrderService.class).list(toCriteria(filter)), TASK_ID, DealerOrderListResponse::getData);
    }

    /** Sends a list request and hands its data (or an ApiError) to the listener under the key. */
    protected <T extends BaseResponse> void send(Call<T> call, Integer key, Function<T, Object> data) {
        addCall(call);
        showProgress();
        call.enqueue(new ApiCallback<T>(context) {
            @Override
            public void onSuccess(Response<T> response) {
                hideProgress();
                try {
                    checkResponse(response.body());
                    Object content = data.apply(response.body());
                    if (content == null) throw new MissingDataException(errorContext, "Data");
                    listener.onResult(new ApiResult(content, key));
                } catch (Exception ex) {
                    onError(ex);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideProgress();
                showErrorDialog(R.string.dialog_title_error, t.getMessage());
                listener.onResult(new ApiResult(new ApiError(), key));
            }
        });
    }

    /** The criteria of an order list: the filter's choices, with the entities and market by id. */
    public static SearchCriteriaDTO toCriteria(OrderFilter filter) {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setActive(Boolean.TRUE);
        if (filter == null) return criteria;
        criteria.setApproveFilter(filter.getApproveFilter());
        criteria.setOrderType(filter.getOrderType());
        criteria.setIsComplete(filter.getIsComplete());
        if (filter.getDistributor() != null) criteria.setDistributorId(filter.getDistributor().getId());
        if (filter.getDealer() != null) criteria.setDealerId(filter.getDealer().getId());
        if (filter.getCustomer() != null) criteria.setCustomerId(filter.getCustomer().getId());
        criteria.setFromDate(DateUtils.formatDate(filter.getFromDate()));
        criteria.setToDate(DateUtils.formatDate(filter.getToDate()));
        if (filter.getMarket() != null) criteria.setMarketIdList(Collections.singletonList(filter.getMarket().getId()));
        criteria.setPaymentType(ValidationUtils.formatPaymentType(filter.getPaymentType()));
        return criteria;
    }
}
