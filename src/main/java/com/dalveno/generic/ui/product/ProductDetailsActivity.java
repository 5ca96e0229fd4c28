/*
 * Shows the prices, VAT, order availability, discount limits, description and images of one
 * product passed in as a serialized extra. readIntentExtras sets the product and bindViews looks
 * up the views; populateViews fills them, so it needs both to have run first. Flags read in
 * loadPreferences choose, tier by tier, between percentage and amount display, and applyVisibility
 * hides dealer rows unless the user has the dealer type. A refresh item asks ProductDetailsManager
 * for fresh data, and onResult swaps in the new product, redraws the screen and stores it in two
 * local stores.
 */
package com.dalveno.generic.ui.product;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ProductImageDTO;
import com.dalveno.rtm.R;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.squareup.picasso.Picasso;

import exception.MissingDataException;

import base.BaseActivity;

import helper.ApproveDailyHelper;
import helper.ProductHelper;
import helper.PermissionChecker;
import helper.UserTypeHelper;

import database.ProductManager;

import java.util.List;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import enums.ConfigKey;
import enums.PermissionKey;
import enums.UserType;

import repository.ProductRepository;

import utils.UiUtils;
import u9.ValidationUtils;
import util.ImageTransformation;

import v4.ProductDetailsManager;

public class ProductDetailsActivity extends BaseActivity implements ClaimResponseListener {
    /**
     * The product on screen; it is never null after readIntentExtras, and onResult replaces it
     * whole when a refresh succeeds.
     */
    private ProductDTO product;

    private TextView productNameView;
    private TextView productCodeView;
    private ImageView productImage;

    private TextView mrpView;

    private TextView tradePriceView;
    private TextView vatView;

    /**
     * Label for the dealer section; no text is set on it here, and only its visibility changes, in
     * applyVisibility.
     */
    private TextView forDealerView;
    private TextView dealerPriceView;
    private TextView dealerVatView;

    private TextView customerPriceView;
    private TextView customerVatView;

    private TextView availableForPrimaryOrderView;
    private TextView availableForDealerOrderView;
    private TextView availableForSecondaryOrderView;

    private TextView distributorMinDiscountView;
    private TextView distributorMaxDiscountView;
    private TextView distributorDefaultDiscountView;

    private TextView dealerMinDiscountView;
    private TextView dealerMaxDiscountView;
    private TextView dealerDefaultDiscountView;

    private TextView customerMinDiscountView;
    private TextView customerMaxDiscountView;
    private TextView customerDefaultDiscountView;

    private LinearLayout descriptionLayout;
    private TextView descriptionView;
    private SliderLayout imageSlider;

    /**
     * populateViews reads these three flags on every redraw, including the one after a refresh.
     */
    private boolean distributorPercentageDiscount;
    private boolean dealerPercentageDiscount;
    private boolean customerPercentageDiscount;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_product_details);
    }

    @Override
    protected void loadPreferences() {
        super.loadPreferences();
        // Each flag picks how populateViews shows that tier's discounts: raw values with "%", or
        // amounts passed through UiUtils.formatAmount.
        distributorPercentageDiscount = ApproveDailyHelper.isEnabled(this, ConfigKey.SET_DISCOUNT_FOR_DISTRIBUTOR_IN_PERCENTAGE);
        dealerPercentageDiscount = ApproveDailyHelper.isEnabled(this, ConfigKey.SET_DISCOUNT_FOR_DEALER_IN_PERCENTAGE);
        customerPercentageDiscount = ApproveDailyHelper.isEnabled(this, ConfigKey.SET_DISCOUNT_FOR_CUSTOMER_IN_PERCENTAGE);
    }

    @Override
    public void onResult(ApiResult response) {
        // Only responses tagged with ProductDetailsManager's key are handled; a null response or
        // any other key is ignored.
        if (response == null) return;
        if (ValidationUtils.isEqual(response.getKey(), ProductDetailsManager.KEY)) {
            try {
                // An ApiError payload, a payload of another type (through the failed cast) and a
                // null product all end in the catch block. In each case the screen keeps the
                // previous product and nothing is stored.
                if (response.getData() instanceof ApiError) throw new Exception();
                ProductDTO product = (ProductDTO) response.getData();
                if (product == null) throw new MissingDataException("Product");
                ProductDetailsActivity.this.product = product;
                // The screen is redrawn before saving, so a failure in either store still leaves
                // the new data visible; the catch block only prints it.
                populateViews();
                ProductRepository repository = new ProductRepository(ProductDetailsActivity.this);
                // The fresh product is written through ProductRepository and also into the
                // ProductManager database.
                repository.save(product);

                ProductManager.getInstance(((DalveNoApplication) getApplication()).getDatabase()).update(product);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The caller must have put a ProductDTO under this key, as OrderProductV2Activity
            // does; a value of another type makes the cast throw.
            product = (ProductDTO) bundle.getSerializable("PRODUCT_DETAILS_KEY");
        }
        // A missing extra falls back to an empty ProductDTO. This keeps populateViews and loadProduct
        // from dereferencing a null product. loadProduct then sends whatever id the empty DTO
        // holds.
        if (product == null) product = new ProductDTO();
    }


    @Override
    protected void bindViews() {
        super.bindViews();
        // Each id must exist in activity_product_details, because populateViews and
        // applyVisibility use these fields without null checks.
        productNameView = findViewById(R.id.tv_product_name);
        productCodeView = findViewById(R.id.tv_product_code);
        productImage = findViewById(R.id.iv_product);

        mrpView = findViewById(R.id.tv_mrp);

        tradePriceView = findViewById(R.id.tv_tp);
        vatView = findViewById(R.id.tv_vat);

        forDealerView = findViewById(R.id.tv_for_dealer);
        dealerPriceView = findViewById(R.id.tv_dealer_price);
        dealerVatView = findViewById(R.id.tv_dealer_vat);

        customerPriceView = findViewById(R.id.tv_customer_price);
        customerVatView = findViewById(R.id.tv_customer_vat);

        availableForPrimaryOrderView = findViewById(R.id.tv_available_for_primary_order);
        availableForDealerOrderView = findViewById(R.id.tv_available_for_dealer_order);
        availableForSecondaryOrderView = findViewById(R.id.tv_available_for_secondary_order);

        distributorMinDiscountView = findViewById(R.id.tv_distributor_min_discount);
        distributorMaxDiscountView = findViewById(R.id.tv_distributor_max_discount);
        distributorDefaultDiscountView = findViewById(R.id.tv_distributor_default_discount);

        dealerMinDiscountView = findViewById(R.id.tv_dealer_min_discount);
        dealerMaxDiscountView = findViewById(R.id.tv_dealer_max_discount);
        dealerDefaultDiscountView = findViewById(R.id.tv_dealer_default_discount);

        customerMinDiscountView = findViewById(R.id.tv_customer_min_discount);
        customerMaxDiscountView = findViewById(R.id.tv_customer_max_discount);
        customerDefaultDiscountView = findViewById(R.id.tv_customer_default_discount);

        descriptionLayout = findViewById(R.id.ll_description);
        descriptionView = findViewById(R.id.tv_description);
        imageSlider = findViewById(R.id.slider);
    }


    @Override
    protected void populateViews() {
        super.populateViews();
        // Formatting with %s turns a null name into the text null instead of throwing.
        productNameView.setText(String.format("%s", product.getName()));
        productCodeView.setText(String.format(getResources().getString(R.string.product_code_tv), product.getCode()));
        // The main image comes from ProductHelper's image path for the product and shows the
        // product icon both while loading and on failure. It is kept apart from the slider built
        // further down.
        Picasso.get().load(ValidationUtils.getFullUrl(ProductHelper.getImagePath(product))).placeholder(getResources().getDrawable(R.drawable.ic_product)).error(getResources().getDrawable(R.drawable.ic_product)).transform(new ImageTransformation()).into(productImage);
        mrpView.setText(String.format(getResources().getString(R.string.product_mrp_tv), product.getMaxRetailPrice()));
        tradePriceView.setText(String.format(getResources().getString(R.string.product_tp_tv), product.getTradePrice()));
        vatView.setText(String.format(getResources().getString(R.string.distributor_vat_tv), product.getVat()));
        dealerPriceView.setText(String.format(getResources().getString(R.string.dealer_price_tv), product.getDealerPrice()));
        dealerVatView.setText(String.format(getResources().getString(R.string.dealer_vat_tv), product.getDealerVat()));
        customerPriceView.setText(String.format(getResources().getString(R.string.customer_price_tv), product.getRetailerPrice()));
        customerVatView.setText(String.format(getResources().getString(R.string.customer_vat_tv), product.getRPVat()));

        // Each availability row is tri-state: a null flag keeps the placeholder string, true shows
        // yes and false shows no. The same steps repeat for primary, dealer and secondary orders,
        // reusing string and boolValue.
        String string = getResources().getString(R.string.dummy_string);
        Boolean boolValue = product.getAvailableForPrimaryOrder();
        if (boolValue != null) {
            string = boolValue ? getResources().getString(R.string.common_yes) : getResources().getString(R.string.common_no);
        }
        availableForPrimaryOrderView.setText(String.format(getResources().getString(R.string.product_available_for_primary_order_tv), string));

        string = getResources().getString(R.string.dummy_string);
        boolValue = product.getAvailableForDealerOrder();
        if (boolValue != null) {
            string = boolValue ? getResources().getString(R.string.common_yes) : getResources().getString(R.string.common_no);
        }
        availableForDealerOrderView.setText(String.format(getResources().getString(R.string.product_available_for_dealer_order_tv), string));

        string = getResources().getString(R.string.dummy_string);
        boolValue = product.getAvailableForSecondaryOrder();
        if (boolValue != null) {
            string = boolValue ? getResources().getString(R.string.common_yes) : getResources().getString(R.string.common_no);
        }
        availableForSecondaryOrderView.setText(String.format(getResources().getString(R.string.product_available_for_secondary_order_tv), string));

        // Discounts
        String minDiscount, maxDiscount, defaultDiscount;
        // Percentage mode appends a literal percent sign to the raw value, while amount mode reads
        // separate amount getters and formats them with UiUtils.formatAmount. Each tier is
        // switched on its own, so one tier can show percentages while another shows amounts.
        if(distributorPercentageDiscount) {
            minDiscount = product.getMinDiscountForDistributor() + "%";
            maxDiscount = product.getMaxDiscountForDistributor() + "%";
            defaultDiscount = product.getDefaultDiscountForDistributor() + "%";
        } else {
            minDiscount = UiUtils.formatAmount(this, product.getMinDiscountAmountForDistributor());
            maxDiscount = UiUtils.formatAmount(this, product.getMaxDiscountAmountForDistributor());
            defaultDiscount = UiUtils.formatAmount(this, product.getDefaultDiscountAmountForDistributor());
        }
        distributorMinDiscountView.setText(UiUtils.formatString(this, R.string.min_discount_tv, minDiscount));
        distributorMaxDiscountView.setText(UiUtils.formatString(this, R.string.max_discount_tv, maxDiscount));
        distributorDefaultDiscountView.setText(UiUtils.formatString(this, R.string.default_discount_tv, defaultDiscount));

        if(dealerPercentageDiscount) {
            minDiscount = product.getMinDiscountForDealer() + "%";
            maxDiscount = product.getMaxDiscountForDealer() + "%";
            defaultDiscount = product.getDefaultDiscountForDealer() + "%";
        } else {
            minDiscount = UiUtils.formatAmount(this, product.getMinDiscountAmountForDealer());
            maxDiscount = UiUtils.formatAmount(this, product.getMaxDiscountAmountForDealer());
            defaultDiscount = UiUtils.formatAmount(this, product.getDefaultDiscountAmountForDealer());
        }
        dealerMinDiscountView.setText(UiUtils.formatString(this, R.string.min_discount_tv, minDiscount));
        dealerMaxDiscountView.setText(UiUtils.formatString(this, R.string.max_discount_tv, maxDiscount));
        dealerDefaultDiscountView.setText(UiUtils.formatString(this, R.string.default_discount_tv, defaultDiscount));

        // The customer tier reads the unsuffixed discount getters for percentages and the retailer
        // getters for amounts.
        if(customerPercentageDiscount) {
            minDiscount = product.getMinDiscount() + "%";
            maxDiscount = product.getMaxDiscount() + "%";
            defaultDiscount = product.getDefaultDiscount() + "%";
        } else {
            minDiscount = UiUtils.formatAmount(this, product.getMinDiscountAmountForRetailer());
            maxDiscount = UiUtils.formatAmount(this, product.getMaxDiscountAmountForRetailer());
            defaultDiscount = UiUtils.formatAmount(this, product.getDefaultDiscountAmountForRetailer());
        }
        customerMinDiscountView.setText(UiUtils.formatString(this, R.string.min_discount_tv, minDiscount));
        customerMaxDiscountView.setText(UiUtils.formatString(this, R.string.max_discount_tv, maxDiscount));
        customerDefaultDiscountView.setText(UiUtils.formatString(this, R.string.default_discount_tv, defaultDiscount));

        // An empty description hides the whole description block rather than showing a blank
        // label.
        if (ValidationUtils.isEmpty(product.getDescription())) {
            descriptionLayout.setVisibility(View.GONE);
        } else {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionView.setText(String.format("%s", product.getDescription()));
        }

        List<ProductImageDTO> imageList = product.getImageList();
        // The slider is cleared first because populateViews runs again after each refresh; without
        // this the slides would pile up.
        imageSlider.removeAllSliders();
        if (ValidationUtils.isEmpty(imageList)) {
            imageSlider.setVisibility(View.GONE);
        } else {
            imageSlider.setVisibility(View.VISIBLE);
            // Null entries and entries with an empty image path are skipped. Each remaining entry
            // becomes a slide that loads its full URL through Picasso.
            for (int i = 0; i < imageList.size(); i++) {
                ProductImageDTO img = imageList.get(i);
                if (img == null) continue;
                if (ValidationUtils.isNotEmpty(img.getImage())) {
                    BaseSliderView sliderView = new DefaultSliderView(ProductDetailsActivity.this);
                    sliderView.setPicasso(Picasso.get());
                    sliderView.image(ValidationUtils.getFullUrl(img.getImage())).setScaleType(BaseSliderView.ScaleType.FitCenterCrop);
                    imageSlider.addSlider(sliderView);
                }
            }
            // Auto-cycling is turned off when the list has exactly one entry; the count is the raw
            // list size, skipped entries included.
            if (imageList.size() == 1) {
                imageSlider.stopAutoCycle();
            }
        }
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        // One switch, the user's dealer type, covers dealer price, dealer VAT, dealer order
        // availability and the dealer discount rows. Customer and distributor rows are not changed
        // here.
        boolean show = UserTypeHelper.hasUserType(this, UserType.DEALER);
        setVisible(forDealerView, show);
        setVisible(dealerPriceView, show);
        setVisible(dealerVatView, show);
        setVisible(availableForDealerOrderView, show);

        setVisible(dealerMinDiscountView, show);
        setVisible(dealerMaxDiscountView, show);
        setVisible(dealerDefaultDiscountView, show);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh item appears only when the user holds at least one of the three product list
        // permissions. In this class, loadProduct is reached only through that item.
        boolean btnEnabled = PermissionChecker.hasAnyPermission(this, PermissionKey.PRODUCT_LIST_APP_TREE_VIEW, PermissionKey.PRODUCT_LIST_APP_FOLDER_VIEW, PermissionKey.PRODUCT_LIST_APP_PLAIN_LIST);
        if (btnEnabled) {
            // Item id 0 is the value onOptionsItemSelected matches to start a refresh.
            menu.add(Menu.NONE, 0, Menu.NONE, getResources()
                    .getString(R.string.refresh)).setIcon(R.drawable.baseline_sync_white_36)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Id 0 is the refresh item added in onCreateOptionsMenu; any other id falls through to
            // the base class.
            case 0:
                loadProduct();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The result arrives in onResult, because this activity is passed in as the listener.
     */
    private void loadProduct() {
        // A new manager is built for each refresh, and it requests the id of the product currently
        // held.
        ProductDetailsManager presenter = new ProductDetailsManager(this, this);
        presenter.getProductDetails(product.getId());
    }



}
