/*
 * Fetches market forecasts for the current calendar month. When the stored profile's role has a
 * market level, that level's id is added to the criteria. The listener receives the content of the
 * response's data under SUCCESS_CODE.
 */
package i4;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.UserDTO;

import java.util.Calendar;

import api.ClaimResponseListener;
import base.BasePresenter;
import helper.ApiClientProvider;
import helper.UserUtils;
import services.SalesReportService;

/** Fetches the current month's forecasts of the markets at the user's market level. */
public class ForecastApi extends BasePresenter {

    /**
     * The key is the hash of this class's qualified name, so listeners can match results to this
     * request.
     */
    public static final Integer SUCCESS_CODE = ForecastApi.class.getName().hashCode();

    public ForecastApi(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void execute() {
        Calendar now = Calendar.getInstance();
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        criteria.setYear(now.get(Calendar.YEAR));
        // Calendar months count from zero, so March gives 2 and is sent as 3.
        criteria.setMonth(now.get(Calendar.MONTH) + 1);
        UserDTO user = UserUtils.getUser(context);
        if (user != null && user.getUserRole() != null && user.getUserRole().getMarketLevel() != null) {
            criteria.setMarketLevelId(user.getUserRole().getMarketLevel().getId());
        }
        sendQuietly(ApiClientProvider.get(context).create(SalesReportService.class).getMarketForecasts(criteria), SUCCESS_CODE,
                body -> required(required(body.getData()).getContent()));
    }
}
