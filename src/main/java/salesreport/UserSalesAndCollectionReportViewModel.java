/*
 * Keeps the report date, market level and market filter as plain fields. The rows are published
 * through LiveData, filled by setList and emptied by clearSummary.
 */
package salesreport;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.MarketDailySalesAndCollectionPerformanceDTO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import model.MarketFilter;

/** The day's sales and collection rows of the user's markets, and the report's criteria. */
public class UserSalesAndCollectionReportViewModel extends ViewModel {

    /**
     * Set to the moment the ViewModel is created. getDate returns this same instance, so changing
     * it from outside changes the report date.
     */
    private final Calendar date = Calendar.getInstance();
    private final MutableLiveData<List<MarketDailySalesAndCollectionPerformanceDTO>> summaryList = new MutableLiveData<>();
    private int marketLevel;
    private MarketFilter marketFilter;

    public Calendar getDate() {
        return date;
    }

    public LiveData<List<MarketDailySalesAndCollectionPerformanceDTO>> getSummaryList() {
        return summaryList;
    }

    public void setList(List<MarketDailySalesAndCollectionPerformanceDTO> list) {
        summaryList.setValue(list);
    }

    /**
     * Sets an empty list rather than null, so observers see zero rows. Like setList, it uses
     * setValue and must run on the main thread.
     */
    public void clearSummary() {
        summaryList.setValue(new ArrayList<>());
    }

    public void setMarketLevel(int marketLevel) {
        this.marketLevel = marketLevel;
    }

    public void setMarketFilter(MarketFilter marketFilter) {
        this.marketFilter = marketFilter;
    }
}
