/*
 * Builds a SearchCriteriaDTO from the market level and day set beforehand, then sends the market
 * summary call through sendQuietly under TAG. The reply's data content is the result. The setters
 * must run before execute, which reads the fields only when called.
 */
package reportrequest;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;

import java.util.Calendar;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import services.SalesReportService;
import utils.DateUtils;

/** Fetches each market's sales and collection on a day, for the markets of one market level. */
public class MarketSummaryRequest extends BasePresenter {

    public static final Integer TAG = MarketSummaryRequest.class.getName().hashCode();

    /**
     * Both optional: a null level goes into the criteria as null, and a null date leaves the date
     * range unset.
     */
    private Long marketLevelId;
    private Calendar date;

    public MarketSummaryRequest(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setMarketLevelId(Long marketLevelId) {
        this.marketLevelId = marketLevelId;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void execute() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setMarketLevelId(marketLevelId);
        // The same day fills both ends of the range, so for a chosen day D the criteria read from
        // D to D as API date strings.
        if (date != null) {
            criteria.setFromDate(DateUtils.formatApiDate(date));
            criteria.setToDate(DateUtils.formatApiDate(date));
        }
        // required is applied to data, then to its content, the same unwrapping the other list
        // requests use.
        sendQuietly(ApiClientProvider.get(context).create(SalesReportService.class).getMarketSummary(criteria), TAG,
                body -> required(required(body.getData()).getContent()));
    }
}
