/*
 * Starts from the market, distributor and customer already stored in the parent fragment's
 * FilterViewModel. Each of the three labels either clears its pick or launches a picker activity,
 * and onActivityResult fills the pick in from that activity's result. showPicks redraws all three
 * labels after every change. The base FilterDialogFragment drives the dates through showRange and
 * applyRange, and applyRange is the only place this dialog writes the new DateRangeFilter and the
 * refresh flag back into the shared view model.
 */
package z8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.ui.customer.CustomerListActivity;
import com.dalveno.generic.ui.distributor.DistributorListActivity;
import com.dalveno.generic.ui.market.MarketActivity;
import com.dalveno.rtm.R;

import java.util.Calendar;

import filter.DateRangeFilter;
import filter.FilterDialogFragment;
import y8.FilterViewModel;

/**
 * The returns-by-order list's filter: the date range, and a market, a distributor and a customer
 * picked in their list screens (a tap on a chosen one clears it). Apply stores them as the list's
 * filter and the list loads again.
 */
public class ReturnByOrderFilterDialog extends FilterDialogFragment {

    /**
     * These codes only tell the three pickers' results apart in onActivityResult; any three
     * distinct values would work.
     */
    private static final int PICK_MARKET = 1006;
    private static final int PICK_DISTRIBUTOR = 1012;
    private static final int PICK_CUSTOMER = 1016;

    /**
     * Picks stay local to the dialog until applyRange, so a change made here does not reach the
     * stored filter before that call.
     */
    private MarketDTO market;
    private DistributorDTO distributor;
    private CustomerDTO customer;
    private TextView marketText;
    private TextView distributorText;
    private TextView customerText;

    public static ReturnByOrderFilterDialog newInstance() {
        return new ReturnByOrderFilterDialog();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.return_by_order_filter_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // With no stored filter, all three picks stay null and each label shows the "any" text.
        DateRangeFilter current = filterViewModel().getFilter();
        if (current != null) {
            market = current.getMarket();
            distributor = current.getDistributor();
            customer = current.getCustomer();
        }
        marketText = view.findViewById(R.id.tv_filter_market);
        distributorText = view.findViewById(R.id.tv_filter_distributor);
        customerText = view.findViewById(R.id.tv_filter_customer);
        // When a pick is set, the tap only clears it; when none is set, the tap opens the picker.
        // showPicks runs at once, so in the picker case the label stays unchanged until the result
        // comes back.
        marketText.setOnClickListener(v -> {
            if (market != null) market = null;
            else startActivityForResult(new Intent(requireContext(), MarketActivity.class), PICK_MARKET);
            showPicks();
        });
        distributorText.setOnClickListener(v -> {
            if (distributor != null) distributor = null;
            else startActivityForResult(new Intent(requireContext(), DistributorListActivity.class).putExtra("SELECT_ONLY", true), PICK_DISTRIBUTOR);
            showPicks();
        });
        customerText.setOnClickListener(v -> {
            if (customer != null) customer = null;
            else startActivityForResult(new Intent(requireContext(), CustomerListActivity.class).putExtra("SELECT_ONLY", true), PICK_CUSTOMER);
            showPicks();
        });
        // The labels are filled before the base class finishes its own view setup.
        showPicks();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, leaves the current choice as it was.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        // The market key comes from MarketActivity's constant, while the other two use string keys
        // that must match the ones those list screens put in their result.
        if (requestCode == PICK_MARKET) market = (MarketDTO) data.getSerializableExtra(MarketActivity.MARKET_DETAILS_KEY);
        else if (requestCode == PICK_DISTRIBUTOR) distributor = (DistributorDTO) data.getSerializableExtra("DISTRIBUTOR_DETAILS_KEY");
        else if (requestCode == PICK_CUSTOMER) customer = (CustomerDTO) data.getSerializableExtra("CUSTOMER_DETAILS_KEY");
        showPicks();
    }

    /**
     * Each label is built from one format string with the field's name and either the chosen name
     * or the "any" text.
     */
    private void showPicks() {
        marketText.setText(getString(R.string.return_by_order_filter_pick, getString(R.string.order_filter_market),
                market == null ? getString(R.string.return_by_order_filter_any) : market.getMarketName()));
        distributorText.setText(getString(R.string.return_by_order_filter_pick, getString(R.string.order_filter_distributor),
                distributor == null ? getString(R.string.return_by_order_filter_any) : distributor.getName()));
        customerText.setText(getString(R.string.return_by_order_filter_pick, getString(R.string.order_filter_customer),
                customer == null ? getString(R.string.return_by_order_filter_any) : customer.getCustomerName()));
    }

    @Override
    protected void showRange(Calendar from, Calendar to) {
        // Copies the stored dates into the calendars the base class passes in. With no filter, or
        // a missing date, that calendar keeps whatever value the base class gave it.
        DateRangeFilter current = filterViewModel().getFilter();
        // The instant is copied with setTime rather than replacing the object, so later edits to
        // from do not change the stored filter.
        if (current != null && current.getFromDate() != null) from.setTime(current.getFromDate().getTime());
        if (current != null && current.getToDate() != null) to.setTime(current.getToDate().getTime());
    }

    @Override
    protected void applyRange(Calendar from, Calendar to) {
        // A new filter is built each time, so only the two dates and the three picks carry over;
        // nothing else from the old filter object is kept.
        DateRangeFilter filter = new DateRangeFilter();
        filter.setFromDate(from);
        filter.setToDate(to);
        filter.setMarket(market);
        filter.setDistributor(distributor);
        filter.setCustomer(customer);
        filterViewModel().setFilter(filter);
        // The refresh flag is set after the new filter is stored, so whatever reacts to the flag
        // reads the updated filter.
        filterViewModel().setRefreshFlag(true);
    }

    private FilterViewModel filterViewModel() {
        // Scoped to the parent fragment, so this dialog and the list share one instance.
        // requireParentFragment throws IllegalStateException when the dialog has no parent
        // fragment.
        return new ViewModelProvider(requireParentFragment()).get(FilterViewModel.class);
    }
}
