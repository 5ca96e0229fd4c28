package distributorreturn;

import android.content.Context;

import api.ClaimResponseListener;

/** As DistributorProductSelector, for the units in the distributor's return stock; the result comes under SELECT_TYPE. */
public class DistributorStockSelector extends DistributorProductSelector {

    public static final String SELECT_TYPE = "DISTRIBUTOR_RETURN_STOCK_SERIAL_ADVICE";

    public DistributorStockSelector(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    @Override
    protected boolean fromMainStock() {
        return false;
    }

    @Override
    protected String getSelectType() {
        return SELECT_TYPE;
    }
}
