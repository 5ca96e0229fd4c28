package distributorreturn;

import android.content.Context;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ReturnedProductDTO;

import api.ClaimResponseListener;
import api.DistributorReturnedProductApi;
import base.BasePresenter;
import helper.ApiClientProvider;

/**
 * Fetches the serials of a product in the distributor's main stock that it can return; the
 * listener gets a ProductDeliveryAdviceDTO under SELECT_TYPE.
 */
public class DistributorProductSelector extends BasePresenter {

    public static final String SELECT_TYPE = "DISTRIBUTOR_MAIN_STOCK_SERIAL_ADVICE";

    private DistributorDTO distributor;
    private ProductDTO product;

    public DistributorProductSelector(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setDistributor(DistributorDTO distributor) {
        this.distributor = distributor;
    }

    public void setProduct(ProductDTO product) {
        this.product = product;
    }

    /** Whether the units leave the main stock (here) or the return stock (DistributorStockSelector). */
    protected boolean fromMainStock() {
        return true;
    }

    protected String getSelectType() {
        return SELECT_TYPE;
    }

    public void start() {
        ReturnedProductDTO body = new ReturnedProductDTO();
        body.setDistributor(distributor);
        body.setProduct(product);
        body.setReturnFromMainStock(fromMainStock());
        send(ApiClientProvider.get(context).create(DistributorReturnedProductApi.class).advice(body), getSelectType(), true,
                response -> required(response.getData()));
    }
}
