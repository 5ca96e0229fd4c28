/*
 * Lists notices in a vertical RecyclerView. Each onResume fetches the list through NoticeListApi,
 * onResult stores it in the view model, and the observed LiveData passes it to the adapter. The
 * toolbar search view filters the adapter when a query is submitted. initContext creates and binds
 * the view model, so binding must be inflated before it runs.
 */
package com.dalveno.generic.ui.notice;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.MyNoticeListDTO;
import com.dalveno.rtm.R;

import j8.NoticeListViewModel;
import j8.NoticeListAdapter;

import java.util.List;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import l4.NoticeListApi;

import u9.ValidationUtils;

import z1.NoticeListBinding;

import base.BaseActivity;

/**
 * Covers the unchecked cast of the API result to a notice list in onResult.
 */
@SuppressWarnings("unchecked")
public class NoticeListActivity extends BaseActivity implements ClaimResponseListener {

    private Context context;
    private NoticeListBinding binding;
    private NoticeListViewModel viewModel;
    private NoticeListAdapter adapter;

    /**
     * Looks up the SearchView's own AppCompat child views by id and replaces their icons and text
     * colours with black variants.
     */
    private void styleSearchView(SearchView searchView) {
        //magnifying icon
        ImageView searchButton = searchView.findViewById(R.id.search_button);                 //get the reference of the magnifying glass icon
        searchButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_black));   //set the icon you want to show

        //text field
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.colorBlack));
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));

        //cross icon
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);                    //get the reference of the close btn icon
        closeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close_black));      //set the icon you want to show
    }

    /**
     * Dividers follow the layout's orientation. The adapter is created only here, so a list
     * delivered before setupViews runs is dropped by updateAdapter's null check.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.addItemDecoration(itemDecoration);

        adapter = new NoticeListAdapter(context);
        binding.recyclerView.setAdapter(adapter);
    }

    private void loadNotices() {
        // The list comes back through onResult, because this activity is the listener.
        new NoticeListApi(context, this).fetch();
    }

    private void observeNotices(LiveData<List<MyNoticeListDTO>> dataSource) {
        // Observed with this activity as owner, so updates arrive only while it is started.
        dataSource.observe(this, poList -> updateAdapter(poList));
    }

    private void updateAdapter(List<MyNoticeListDTO> poList) {
        if (adapter != null) {
            adapter.submitList(poList);
        }
    }

    @Override
    protected void bindListeners() {
        observeNotices(viewModel.getNotices());
    }

    @Override
    protected void initLayout() {
        binding = NoticeListBinding.inflate(getLayoutInflater());
        binding.setLifecycleOwner(this);
        setContentView(binding.getRoot());
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onResult(ApiResult result) {
        if (result == null) {
            return;
        }
        // Other request keys are ignored. An ApiError is thrown and caught, so it is only printed
        // and the adapter keeps its current list.
        if (ValidationUtils.isEqual(result.getKey(), NoticeListApi.REQUEST_KEY)) {
            try {
                Object resultObject = result.getData();
                if (resultObject instanceof ApiError) {
                    throw new Exception();
                } else {
                    List<MyNoticeListDTO> poList = (List<MyNoticeListDTO>) resultObject;
                    viewModel.setNotices(poList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        context = this;
        // Uses binding, so initBinding must have run before initContext.
        viewModel = new ViewModelProvider(this).get(NoticeListViewModel.class);
        binding.setViewModel(viewModel);
    }

    @Override
    protected void populateViews() {
        setupRecyclerView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notice_list_menu, menu);

        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchViewItem.getActionView();
        styleSearchView(searchView);
        // Filtering happens on submit or when the query is cleared; other typing does nothing.
        // Returning false lets the SearchView also carry out its default submit action.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null && (newText == null || newText.isEmpty())) {
                    adapter.getFilter().filter("");
                }
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onResume() {
        // Runs on first start and each return to the screen, so the list is fetched again every
        // time.
        super.onResume();
        loadNotices();
    }
}
