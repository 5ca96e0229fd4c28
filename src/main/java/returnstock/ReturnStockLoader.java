/*
 * A thin subclass whose execute only forwards the criteria to the inherited loadReturnStock, so
 * loading and delivery are done by the parent.
 */
package returnstock;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;

import api.ClaimResponseListener;
import stock.ReturnStockListPresenter;

/** Loads a distributor's return stock through ReturnStockListPresenter; its results carry TYPE. */
public class ReturnStockLoader extends ReturnStockListPresenter {

    /**
     * Holds the same value as the parent's requestId, so results can be matched with either name.
     */
    public static final Integer TYPE = ReturnStockListPresenter.requestId;

    public ReturnStockLoader(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute(SearchCriteriaDTO searchCriteria) {
        loadReturnStock(searchCriteria);
    }
}
