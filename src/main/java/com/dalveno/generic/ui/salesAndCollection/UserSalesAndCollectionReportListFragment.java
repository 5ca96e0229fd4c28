/*
 * Shows the signed-in user's daily sales and collection performance rows in a vertical
 * RecyclerView. After setup, a MarketSummaryRequest is sent with the user's market level and the
 * view model's date. Its reply comes back through onResult, is stored in the
 * fragment-scoped view model, and the list observer passes it to the adapter. An activity-scoped
 * SalesSharedViewModel lets other screens ask for a reload by setting its loading flag, which this
 * fragment clears again after reloading. The "TYPE" argument written by newInstance carries a
 * market level id into the view model.
 */
package com.dalveno.generic.ui.salesAndCollection;

import salesreport.UserSalesAndCollectionReportAdapter;
import salesreport.UserSalesAndCollectionReportViewModel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalveno.generic.dto.MarketDailySalesAndCollectionPerformanceDTO;
import com.dalveno.generic.dto.UserDTO;
import com.dalveno.rtm.R;

import helper.UserUtils;

import sales.SalesSharedViewModel;

import reportrequest.MarketSummaryRequest;

import java.util.List;
import java.util.Objects;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import model.MarketFilter;

import u9.ValidationUtils;

import databinding.UserSalesAndCollectionReportListFragmentBinding;

public class UserSalesAndCollectionReportListFragment extends Fragment implements ClaimResponseListener {
    private UserSalesAndCollectionReportListFragmentBinding binding;
    private UserSalesAndCollectionReportViewModel viewModel;
    private SalesSharedViewModel sharedViewModel;
    private Context context;
    private UserSalesAndCollectionReportAdapter adapter;
    private UserDTO user;
    private boolean loaded = false;

    // region setup views

    private void setupRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(this.context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration did = new DividerItemDecoration(
                this.context,
                llm.getOrientation());
        binding.recyclerView.setLayoutManager(llm);
        binding.recyclerView.addItemDecoration(did);
        // The adapter is created here, and showList skips updates while it is still null, so this
        // has to run before observeData starts delivering lists.
        adapter = new UserSalesAndCollectionReportAdapter(context);
        binding.recyclerView.setAdapter(adapter);
    }

    // endregion

    // region refresh data

    private void refresh() {
        loadSalesAndCollectionSummaryReport();
    }

    private void loadSalesAndCollectionSummaryReport() {
        // Passing this fragment as the listener routes the reply to onResult, where it is
        // matched by MarketSummaryRequest.TAG.
        MarketSummaryRequest reportFetcher = new MarketSummaryRequest(this.context, this);
        UserDTO user = UserUtils.getUser(context);
        // The role's market level is optional; when it is null the request is sent without a
        // market level id.
        if (user.getUserRole().getMarketLevel() != null) {
            reportFetcher.setMarketLevelId(user.getUserRole().getMarketLevel().getId());
        }
        reportFetcher.setDate(viewModel.getDate());
        reportFetcher.execute();
    }

    // endregion

    // region observe data

    private void observeData() {
        observeList(viewModel.getSummaryList());
        observeLoading(sharedViewModel.getLoading());
    }

    private void observeLoading(LiveData<Boolean> loading) {
        // Bound to the view lifecycle, so the observer is dropped when the view is destroyed and
        // is not stacked again when the view is recreated.
        loading.observe(getViewLifecycleOwner(), (Boolean value) -> {
            onReloadRequested(value);
        });
    }

    private void observeList(LiveData<List<MarketDailySalesAndCollectionPerformanceDTO>> summaryList) {
        summaryList.observe(getViewLifecycleOwner(), s -> {
            showList(s);
        });
    }

    // endregion

    private void showList(List<MarketDailySalesAndCollectionPerformanceDTO> list) {
        if (adapter != null) {
            adapter.setItems(list);
        }
    }

    // region interface methods

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = DataBindingUtil.inflate(inflater,
                R.layout.user_sales_and_collection_report_list_fragment,
                container,
                false);
        // Lets LiveData expressions in the layout refresh while this fragment is active.
        binding.setLifecycleOwner(this);

        if (getActivity() != null) {
            ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // The host must be an AppCompatActivity with a support action bar; otherwise the cast
            // or requireNonNull throws here.
            Objects.requireNonNull(actionbar);
            actionbar.setHomeAsUpIndicator(R.drawable.ic_back_black);
        }

        return binding.getRoot();
    }

    @Override
    public void onResult(ApiResult apiResult) {
        if (apiResult == null) {
            return;
        }
        // Replies with any other tag are ignored. An ApiError reply is thrown into the catch, only
        // logged, and leaves the current list unchanged.
        if (ValidationUtils.isEqual(
                apiResult.getKey(),
                MarketSummaryRequest.TAG
        )) {
            try {
                if (apiResult.getData() instanceof ApiError) {
                    throw new Exception();
                }
                List<MarketDailySalesAndCollectionPerformanceDTO> list =
                        (List<MarketDailySalesAndCollectionPerformanceDTO>) apiResult.getData();
                viewModel.setList(list);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The report view model is scoped to this fragment, while the shared view model is scoped
        // to the activity so sibling screens see the same loading flag and market filter.
        viewModel = new ViewModelProvider(this).get(UserSalesAndCollectionReportViewModel.class);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(SalesSharedViewModel.class);
        binding.setViewModel(viewModel);

        // Order matters: the adapter must exist before observers deliver data, and the market
        // level and filter must be set before refresh sends the request.
        setupRecyclerView();
        readArguments();
        loadUser();
        observeData();
        applyMarketFilter();
        refresh();
        loaded = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    // endregion

    // region helpers

    protected void loadUser() {
        user = UserUtils.getUser(this.context);
        viewModel.getSummaryList();
    }

    // endregion

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // A bundle without "TYPE" falls back to 4. With no bundle at all, setMarketLevel is
            // not called.
            int marketLevelId = args.getInt("TYPE", 4);
            viewModel.setMarketLevel(marketLevelId);
        }
    }

    private void applyMarketFilter() {
        // Copies the shared filter's value at this moment; later changes only reach this view
        // model through onReloadRequested.
        MarketFilter filter = MarketFilter.from(this.sharedViewModel.getMarketFilter().getValue());
        viewModel.setMarketFilter(filter);
    }

    private void onReloadRequested(Boolean loading) {
        // Only true triggers a reload: it clears the old rows, copies the latest shared filter and
        // fetches again. Setting the flag back to false fires this observer once more, but that
        // call does nothing, so the reload runs once per request.
        if (loading) {
            viewModel.clearSummary();
            MarketFilter filter = MarketFilter.from(this.sharedViewModel.getMarketFilter().getValue());
            viewModel.setMarketFilter(filter);
            refresh();
            sharedViewModel.setLoading(false);
        }
    }



    /**
     * Stores the market level under "TYPE", the key and type that readArguments reads back.
     */
    public static UserSalesAndCollectionReportListFragment newInstance(int marketLevel) {
        UserSalesAndCollectionReportListFragment fragment = new UserSalesAndCollectionReportListFragment();
        Bundle args = new Bundle();
        args.putInt("TYPE", marketLevel);
        fragment.setArguments(args);
        return fragment;
    }
}
