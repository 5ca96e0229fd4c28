/*
 * Holds the forecast screen's state across configuration changes: the month, the market forecasts
 * and the self targets. Targets move in two stages. setTargets stores a private copy, and
 * refreshTargets publishes that copy to observers of getTargets only when it differs from what
 * they last received.
 */
package w7;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.DailySelfMarketTargetRequestDTO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import p1.MarketForecastItem;

/** The forecast screen's month, its markets' forecasts and the self targets being entered. */
public class ForecastViewModel extends ViewModel {

    private final MutableLiveData<Calendar> date = new MutableLiveData<>();
    private final MutableLiveData<List<DailySelfMarketTargetRequestDTO>> targets = new MutableLiveData<>();
    private final MutableLiveData<List<MarketForecastItem>> markets = new MutableLiveData<>();
    private List<DailySelfMarketTargetRequestDTO> pendingTargets = new ArrayList<>();

    public LiveData<Calendar> getDate() {
        return date;
    }

    public void setDate(Calendar value) {
        date.setValue(value);
    }

    public LiveData<List<DailySelfMarketTargetRequestDTO>> getTargets() {
        return targets;
    }

    public void setTargets(List<DailySelfMarketTargetRequestDTO> list) {
        // A null list is kept as an empty list, and the copy keeps later changes to the caller's
        // list out of what refreshTargets publishes.
        pendingTargets = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The targets stored by setTargets become the ones being entered. */
    public void refreshTargets() {
        // List.equals compares the elements in order. On the first call the value is null, so the
        // copy is published. Example: after [a, b] is published, storing an equal [a, b] makes the
        // next call notify nobody.
        if (!pendingTargets.equals(targets.getValue())) targets.setValue(pendingTargets);
    }

    public LiveData<List<MarketForecastItem>> getMarkets() {
        return markets;
    }

    public void setMarkets(List<MarketForecastItem> list) {
        markets.setValue(list);
    }

    /** Forgets the markets and targets of an earlier selection. */
    public void resetSelection() {
        markets.setValue(new ArrayList<>());
        // Only the stored copy is emptied, and observers of getTargets keep the last published
        // list until refreshTargets runs.
        pendingTargets = new ArrayList<>();
    }
}
