package d3;

import android.content.Context;

import com.dalveno.generic.dto.DealerDTO;

import api.ApiError;
import api.ClaimResponseListener;
import base.BasePresenter;
import g2.DealerService;
import helper.ApiClientProvider;

/** Fetches one dealer by id; the listener gets the DealerDTO, or an ApiError, under KEY. */
public class DealerDetailManager extends BasePresenter {

    public static final Integer KEY = DealerDetailManager.class.getName().hashCode();

    public DealerDetailManager(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void getDealer(Long id) {
        send(ApiClientProvider.get(context).create(DealerService.class).getDealer(id), KEY, true, body -> required(body.getData(), "Dealer"));
    }
}
