package a8;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dalveno.generic.dto.InvoiceBaseDTO;
import com.dalveno.generic.dto.InvoiceHistoryDetailsDTO;
import com.dalveno.generic.dto.OrderBaseDTO;
import com.dalveno.rtm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import p1.TabItem;
import q1.InvoiceFilter;
import utils.PreferenceUtils;

/**
 * State of the invoice summary: which invoices it covers (summary type, primary, for dealer order,
 * filter), its two tabs and what they show (the invoice list and the day by day history).
 */
public class InvoiceSummaryViewModel extends AndroidViewModel {

    private int summaryType;
    private boolean primary;
    private boolean forDealerOrder;
    private InvoiceFilter filter;
    private List<TabItem> pages;
    private final MutableLiveData<List<OrderBaseDTO>> invoiceList = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<List<InvoiceHistoryDetailsDTO>> historyList = new MutableLiveData<>(new ArrayList<>());

    public InvoiceSummaryViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * For a summary of a list (type 1): the list that the list screen kept under INVOICE_LIST is the
     * invoice tab's content, and an empty filter is read as "today".
     */
    public void processFilter() {
        if (filter == null) filter = new InvoiceFilter();
        if (filter.getFromDate() == null) filter.setFromDate(java.util.Calendar.getInstance());
        if (filter.getToDate() == null) filter.setToDate(java.util.Calendar.getInstance());
        String saved = PreferenceUtils.getString(getApplication(), "INVOICE_LIST", null);
        List<InvoiceBaseDTO> invoices = saved == null ? null
                : new Gson().fromJson(saved, new TypeToken<List<InvoiceBaseDTO>>() { }.getType());
        invoiceList.setValue(invoices == null ? new ArrayList<>() : new ArrayList<>(invoices));
    }

    /** The history needs a whole date range. */
    public boolean shouldLoadHistory() {
        return filter != null && filter.getFromDate() != null && filter.getToDate() != null;
    }

    /** The two tabs: the invoices and their history. */
    public List<TabItem> getPages() {
        if (pages == null) {
            pages = Arrays.asList(
                    new TabItem(getApplication().getString(R.string.invoice_summary_tab_list), InvoiceSummaryPageFragment.newInstance(false)),
                    new TabItem(getApplication().getString(R.string.invoice_summary_tab_history), InvoiceSummaryPageFragment.newInstance(true)));
        }
        return pages;
    }

    public int getSummaryType() {
        return summaryType;
    }

    public void setSummaryType(int summaryType) {
        this.summaryType = summaryType;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isForDealerOrder() {
        return forDealerOrder;
    }

    public void setForDealerOrder(boolean forDealerOrder) {
        this.forDealerOrder = forDealerOrder;
    }

    public InvoiceFilter getFilter() {
        return filter;
    }

    public void setFilter(InvoiceFilter filter) {
        this.filter = filter;
    }

    public MutableLiveData<List<OrderBaseDTO>> getInvoiceList() {
        return invoiceList;
    }

    public void setInvoiceList(List<OrderBaseDTO> invoices) {
        invoiceList.setValue(invoices);
    }

    public MutableLiveData<List<InvoiceHistoryDetailsDTO>> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(List<InvoiceHistoryDetailsDTO> history) {
        historyList.setValue(history);
    }
}
