package list;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.microservice.MarketWithFieldForceDto;

import java.util.List;

/**
 * The field-force market browser's state. count holds the id of the market whose children are
 * asked for next (null for the top level): each value set there makes the screen fetch again.
 * The market being shown is the selected one; the path names the levels opened so far.
 */
public class MarketListViewModel extends ViewModel {

    private final MutableLiveData<List<MarketWithFieldForceDto>> markets = new MutableLiveData<>();
    private final MutableLiveData<Long> count = new MutableLiveData<>();
    private final MutableLiveData<Integer> shownCount = new MutableLiveData<>(0);
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private Long selectedMarketId;

    public LiveData<List<MarketWithFieldForceDto>> getMarkets() {
        return markets;
    }

    public void setMarkets(List<MarketWithFieldForceDto> list) {
        markets.setValue(list);
    }

    public LiveData<Long> getCount() {
        return count;
    }

    /** Asks for the children of the market (a new fetch, also when it is the same market again). */
    public void selectMarket(Long marketId) {
        loading.setValue(true);
        count.setValue(marketId);
    }

    /** The market whose children are being loaded becomes the one shown. */
    public void loadMarket(Long marketId) {
        selectedMarketId = marketId;
    }

    public Long getSelectedMarketId() {
        return selectedMarketId;
    }

    /** The pending request is answered. */
    public void clearSelection() {
        loading.setValue(false);
    }

    public void updateMarkets(List<MarketWithFieldForceDto> list) {
        shownCount.setValue(list == null ? 0 : list.size());
    }

    public LiveData<Integer> getShownCount() {
        return shownCount;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }
}
