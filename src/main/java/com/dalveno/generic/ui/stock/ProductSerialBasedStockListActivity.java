/*
 * Shows a distributor's serial-tracked stock in a searchable list and, in select-only mode,
 * returns the tapped entry's product to the caller. readIntentExtras stores the request type, the
 * distributor and the select-only flag. loadData then picks a presenter by the type string. The
 * presenter answers through onResult, which stores the returned content and element count and
 * rebuilds the adapter and the count label. The action-bar search box passes its text to the
 * adapter's filter, so searching narrows the rows already loaded and sends no new request.
 */
package com.dalveno.generic.ui.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.ProductSerialInfoDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ProductSerialInfoDistributorMainStockListResponseData;
import com.dalveno.rtm.R;

import java.util.List;

import base.BaseActivity;
import d9.ProductSerialInfoAdapter;
import api.ApiResult;
import api.ClaimResponseListener;
import stock.ReturnStockListPresenter;
import u9.ValidationUtils;
import z4.DistributorStockPresenter;

public class ProductSerialBasedStockListActivity
    extends BaseActivity
    implements ClaimResponseListener {

  private ListView listView;
  private TextView totalCountView;

  private ProductSerialInfoAdapter adapter;
  /**
   * Shown in the count label; it is set from the response's number of elements, not from the list
   * size, so it can differ from the number of rows displayed.
   */
  private int totalCount = 0;
  private String type;
  private DistributorDTO distributor;
  private List<ProductSerialInfoDTO> productSerialList;
  /**
   * When true, a tap ends the activity with the tapped product as its result; when false, taps
   * have no effect.
   */
  private boolean selectOnly = false;

  @Override
  protected void initLayout() {
    setContentView(R.layout.activity_product_serial_based_stock_list);
  }

  @Override
  protected void bindListeners() {
    super.bindListeners();
    listView.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
          }
        });
  }

  /**
   * Recolours the search widget's own search icon, text and close button to black by looking up
   * the SearchView's internal child ids; each lookup is cast and used without a null check.
   */
  private void styleSearchView(SearchView searchView) {
    int searchImgId = R.id.search_button;
    ImageView v = (ImageView) searchView.findViewById(searchImgId);
    v.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_black));
    int id = R.id.search_src_text;

    final EditText editText = (EditText) searchView.findViewById(id);
    editText.setHintTextColor(ContextCompat.getColor(this, R.color.colorBlack));
    editText.setTextColor(ContextCompat.getColor(this, R.color.colorBlack));
    int closeBtnId = R.id.search_close_btn;
    ImageView closeImg = (ImageView) searchView.findViewById(closeBtnId);
    closeImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close_black));
  }

  /**
   * Ignores a tap that arrives before the adapter exists or with a stale position. In select-only
   * mode the product goes back under PRODUCT_DETAILS_KEY; a null item still returns RESULT_OK with
   * no extra, so the caller must check for the key.
   */
  private void selectItem(int position) {
    if (adapter == null) return;
    if (position < 0 || position >= adapter.getCount()) return;
    ProductSerialInfoDTO d = adapter.getItem(position);
    if (selectOnly) {
      Intent intent = new Intent();
      if (d != null) {
        intent.putExtra("PRODUCT_DETAILS_KEY", d.getProduct());
      }
      setResult(RESULT_OK, intent);
      finish();
    }
  }

  /**
   * Builds a fresh adapter over the current list each time, so any search filter applied to the
   * previous adapter is dropped.
   */
  private void initAdapter() {
    adapter = new ProductSerialInfoAdapter(this, productSerialList);
    listView.setAdapter(adapter);
  }

  private void updateTotalCount() {
    String text = String.valueOf(totalCount);
    totalCountView.setText(text);
  }

  /**
   * Relies on type having been read by readIntentExtras; an unknown or empty type loads nothing
   * and leaves the list as it was.
   */
  @Override
  protected void loadData() {
    super.loadData();
    if (ValidationUtils.isEqual(type, "DISTRIBUTOR_STOCK_LIST")) {
      loadDistributorStock();
    } else if (ValidationUtils.isEqual(type, "DISTRIBUTOR_RETURN_STOCK_LIST")) {
      loadDistributorReturnStock();
    }
  }

  private void loadDistributorStock() {
    DistributorStockPresenter presenter = new DistributorStockPresenter(this, this);
    presenter.setDistributor(distributor);
    presenter.execute();
  }

  /**
   * Without a distributor the search criteria carry no distributor id, so the request is sent
   * unfiltered by distributor.
   */
  private void loadDistributorReturnStock() {
    SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
    if (distributor != null) {
      searchCriteria.setDistributorId(distributor.getId());
    }
    ReturnStockListPresenter presenter = new ReturnStockListPresenter(this, this);
    presenter.loadReturnStock(searchCriteria);
  }

  /**
   * Only results keyed with DistributorStockPresenter.REQUEST_ID are handled. A null content keeps
   * the previous list while the count is still updated; data of any other type fails the cast and
   * is only logged.
   */
  @Override
  public void onResult(ApiResult result) {
    if (result == null) return;
    if (ValidationUtils.isEqual(result.getKey(), DistributorStockPresenter.REQUEST_ID)) {
      try {
        ProductSerialInfoDistributorMainStockListResponseData listResponse =
            (ProductSerialInfoDistributorMainStockListResponseData) result.getData();
        totalCount = listResponse.getNumberOfElements();
        if (listResponse.getContent() != null) {
          productSerialList = listResponse.getContent();
        }
        updateTotalCount();
        initAdapter();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void readIntentExtras() {
    super.readIntentExtras();
    Bundle data = getIntent().getExtras();
    if (data == null) return;
    // A missing TYPE becomes empty, which matches neither branch in loadData.
    type = data.getString("TYPE", "");
    distributor = (DistributorDTO) data.getSerializable("DISTRIBUTOR_DETAILS_KEY");
    selectOnly = data.getBoolean("SELECT_ONLY", false);
  }

  @Override
  protected void bindViews() {
    super.bindViews();
    int id = R.id.list;
    listView = (ListView) findViewById(id);
    id = R.id.tv_total_count;
    totalCountView = (TextView) findViewById(id);
  }

  @Override
  protected void populateViews() {
    super.populateViews();
    initAdapter();
    updateTotalCount();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    this.getMenuInflater().inflate(R.menu.filter_and_search_menu, menu);
    // The shared menu layout also has a filter action, which this screen hides.
    MenuItem item = menu.findItem(R.id.action_filter);
    item.setVisible(false);
    int ii = R.id.action_search;
    item = menu.findItem(ii);
    SearchView searchView = (SearchView) item.getActionView();
    styleSearchView(searchView);
    searchView.setOnQueryTextListener(
        new SearchView.OnQueryTextListener() {
          @Override
          public boolean onQueryTextSubmit(String text) {
            if (adapter != null) {
              adapter.getFilter().filter(text);
            }
            return false;
          }

          @Override
          public boolean onQueryTextChange(String text) {
            if (adapter != null && (text == null || text.isEmpty())) {
              adapter.getFilter().filter("");
            }
            return false;
          }
        });
    return super.onCreateOptionsMenu(menu);
  }
}
