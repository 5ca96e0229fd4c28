package serviceincome;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.DalveNoApplication;

import com.dalveno.generic.dto.microservice.ServiceIncomeDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;
import incomerequest.IncomeListRequest;
import invoicelist.DateRange;
import invoicelist.FilterDialog;
import u9.ValidationUtils;
import utils.DateUtils;

/**
 * Shared by the service-income screens of one activity: the incomes shown, the date range, and
 * one-shot flags that ask the list to load again: refreshing (a new range) and syncing (an income
 * was recorded). loadIncomes shows at once what the last sync brought for the distributor within
 * the range; syncIncomes asks the server and shows its answer.
 */
public class ServiceIncomeSharedViewModel extends ViewModel implements ClaimResponseListener, FilterDialog.RangeHolder {

    private final MutableLiveData<List<ServiceIncomeDto>> incomes = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<Boolean> syncing = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> refreshing = new MutableLiveData<>(false);
    private final Map<Long, List<ServiceIncomeDto>> synced = new HashMap<>();
    private DateRange dateRange;
    private Long syncingDistributorId;

    public LiveData<List<ServiceIncomeDto>> getIncomes() {
        return incomes;
    }

    public LiveData<Boolean> getSyncing() {
        return syncing;
    }

    public LiveData<Boolean> getRefreshing() {
        return refreshing;
    }

    public DateRange getFilter() {
        return dateRange;
    }

    public void setDateRange(DateRange dateRange) {
        this.dateRange = dateRange;
    }

    public void setRefreshing(boolean value) {
        refreshing.setValue(value);
    }

    @Override
    public void reload() {
        setRefreshing(true);
    }

    /** An income was recorded: the list syncs when it shows again. */
    public void setSubmitSuccess(boolean success) {
        syncing.setValue(success);
    }

    public void clearIncomes() {
        incomes.setValue(new ArrayList<>());
    }

    /** The incomes of the distributor's last sync collected within the range; the flags that asked for it are spent. */
    public void loadIncomes(Long distributorId, DateRange range) {
        if (ValidationUtils.isTrue(refreshing.getValue())) refreshing.setValue(false);
        if (ValidationUtils.isTrue(syncing.getValue())) syncing.setValue(false);
        List<ServiceIncomeDto> known = synced.get(distributorId);
        if (known == null) return;
        List<ServiceIncomeDto> shown = new ArrayList<>();
        for (ServiceIncomeDto income : known) {
            if (within(DateUtils.parseDate(income.getCollectionDate()), range)) shown.add(income);
        }
        incomes.setValue(shown);
    }

    public void syncIncomes(Long distributorId, DateRange range) {
        syncingDistributorId = distributorId;
        new IncomeListRequest(DalveNoApplication.getInstance(), this).execute(distributorId, range);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResult(ApiResult result) {
        if (!ValidationUtils.isEqual(result.getKey(), IncomeListRequest.KEY) || result.getData() instanceof ApiError) return;
        List<ServiceIncomeDto> list = (List<ServiceIncomeDto>) result.getData();
        synced.put(syncingDistributorId, list);
        incomes.setValue(list);
    }

    private static boolean within(Calendar day, DateRange range) {
        if (day == null || range == null) return range == null;
        String text = DateUtils.formatApiDate(day);
        return (range.getFromDate() == null || text.compareTo(DateUtils.formatApiDate(range.getFromDate())) >= 0)
                && (range.getToDate() == null || text.compareTo(DateUtils.formatApiDate(range.getToDate())) <= 0);
    }
}
