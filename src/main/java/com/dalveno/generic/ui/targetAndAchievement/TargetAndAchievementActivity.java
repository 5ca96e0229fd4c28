/*
 * Shows a monthly target-and-achievement report in up to three sections: sales, product-wise and
 * miscellaneous. A section is shown and fetched only when the user holds the matching permission.
 * The base-class hooks read the permission flags, the user and a shared Calendar, bind the section
 * views, and start one Retrofit request per enabled section. Each response goes through
 * handleReportResponse, which stores that section's list and redraws only that section, one row
 * per entry built by createTargetView. Picking a date from the action-bar item changes the shared
 * Calendar and repeats every enabled request.
 */
package com.dalveno.generic.ui.targetAndAchievement;

import exception.MissingDataException;

import base.BaseActivity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.TargetAchievementDTO;
import com.dalveno.generic.dto.UserDTO;
import com.dalveno.generic.response.TargetAchievementReportResponse;
import com.dalveno.generic.response.TargetAchievementReportResponseData;
import com.dalveno.rtm.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import helper.ApiClientProvider;
import helper.PermissionChecker;
import helper.UserUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import api.TargetAchievementApi;

import auth.TokenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import enums.MiscellaneousType;
import enums.PermissionKey;

import utils.AmountFormatter;
import utils.DateUtils;
import utils.UiUtils;
import u9.ValidationUtils;

public class TargetAndAchievementActivity extends BaseActivity {

    private TextView dateText;

    /**
     * Whole-section containers; a section whose permission is missing is hidden here as a unit.
     */
    private LinearLayout salesTargetContainer,productTargetContainer,miscTargetContainer;
    /**
     * Each section has a list that receives the rows and a placeholder for no data; after its show
     * method runs, exactly one of the pair is visible.
     */
    private LinearLayout salesTargetList, salesTargetEmpty, productTargetList, productTargetEmpty,miscTargetList, miscTargetEmpty ;
    /**
     * Holds the picked date and stays null until readIntentExtras sets it. Only its year and month
     * go into requests; the day affects only the date label.
     */
    private Calendar calendar;
    private UserDTO user;
    /**
     * Latest list per section, replaced as a whole by each accepted response and null until that
     * section's first response arrives.
     */
    private List<TargetAchievementDTO> salesTargets, productTargets, miscTargets;

    private boolean salesEnabled = false, productEnabled = false, miscEnabled = false;
    /**
     * Section codes passed through loadReport, handleReportResponse and createTargetView to choose
     * the endpoint, the list to fill and the row contents; any other value matches no branch.
     */
    private final int TYPE_SALES = 1, TYPE_PRODUCT = 2, TYPE_MISC = 3;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_target_and_achievement);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Each enabled section sends its own request, so up to three run at once and may finish in
        // any order. A section whose flag is false is never fetched.
        if(salesEnabled) loadReport(TYPE_SALES);
        if(productEnabled) loadReport(TYPE_PRODUCT);
        if(miscEnabled) loadReport(TYPE_MISC);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();

        // Starts at the current moment, so the first report covers the current month.
        calendar = Calendar.getInstance();
        user = UserUtils.getUser(this);

        // The flags are read once here; applyVisibility and loadData both rely on them.
        salesEnabled = PermissionChecker.hasPermission(this, PermissionKey.REPORT_OF_SALES_TARGET_ACHIEVEMENT);
        productEnabled = PermissionChecker.hasPermission(this, PermissionKey.REPORT_OF_PRODUCT_WISE_SALES_TARGET_ACHIEVEMENT);
        miscEnabled = PermissionChecker.hasPermission(this, PermissionKey.REPORT_OF_MISC_SALES_TARGET_ACHIEVEMENT);
        
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        dateText = findViewById(R.id.tv_date);
        salesTargetContainer = findViewById(R.id.ll_sales_target_and_achievement);
        productTargetContainer = findViewById(R.id.ll_product_target_and_achievement);
        miscTargetContainer = findViewById(R.id.ll_misc_target_and_achievement);

        salesTargetList = findViewById(R.id.ll_sales_target_and_achievement_data);
        salesTargetEmpty = findViewById(R.id.ll_sales_target_and_achievement_no_data);
        productTargetList = findViewById(R.id.ll_product_target_and_achievement_data);
        productTargetEmpty = findViewById(R.id.ll_product_target_and_achievement_no_data);
        miscTargetList = findViewById(R.id.ll_misc_target_and_achievement_data);
        miscTargetEmpty = findViewById(R.id.ll_misc_target_and_achievement_no_data);
    }

    @Override
    protected void populateViews() {
        super.populateViews();
        // Draws whatever lists are held. On first display they are still null, so until a response
        // arrives each section's look depends on how ValidationUtils.isEmpty treats null.
        updateDateText();
        showSalesTargets();
        showProductTargets();
        showMiscTargets();
    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        // A hidden container keeps its children, so the show methods still fill disabled sections,
        // but the result is never seen.
        setVisible(salesTargetContainer, salesEnabled);
        setVisible(productTargetContainer, productEnabled);
        setVisible(miscTargetContainer, miscEnabled);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 0 is the value onOptionsItemSelected checks to open the date picker; the item is
        // added in code rather than from a menu resource.
        MenuItem miDate = menu.add(0, 0, 0, getResources().getString(R.string.common_date));
        miDate.setIcon(R.drawable.round_date_range_white_48);
        miDate.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Any other id, including the home button, goes to the base class.
        if (id == 0) {
            showDatePicker();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Shows date picker dialog
     */
    private void showDatePicker() {
        // The picker's month is zero-based like Calendar.MONTH, so it is stored unchanged. The
        // Calendar is updated before loadData so that the new requests use the picked year and
        // month.
        DatePickerDialog.OnDateSetListener date =
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(
                            DatePicker dp, int year, int month, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateDateText();
                        // Reloads even when only the day changed within the same month, which
                        // fetches the same year and month again.
                        loadData();
                    }
                };

        // Opens on the date currently held, so the picker shows the last selection.
        new DatePickerDialog(
                this,
                date,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Checks one section's response and, on success, replaces that section's list and redraws only
     * that section. Missing data or content raises MissingDataException. That, or anything thrown
     * by checkResponse or by the redraw, ends in an error dialog with the exception message. A
     * failure before the assignment leaves the previous list and rows in place.
     */
    private void handleReportResponse(int type, TargetAchievementReportResponse body){
        try{
            checkResponse(body);
            TargetAchievementReportResponseData data = body.getData();
            if (data == null) throw new MissingDataException("Data");
            List<TargetAchievementDTO> targetAchievementList = data.getContent();
            if(targetAchievementList == null) throw new MissingDataException("List");

            // A type matching no branch passes the checks but stores nothing.
            if(type == TYPE_SALES) {
                salesTargets = targetAchievementList;
                showSalesTargets();
            } else if(type == TYPE_PRODUCT) {
                productTargets = targetAchievementList;
                showProductTargets();
            }else if(type == TYPE_MISC) {
                miscTargets = targetAchievementList;
                showMiscTargets();
            }


        }catch (Exception ex){
            showErrorDialog(R.string.dialog_title_error, ex.getMessage());
        }
    }

    /**
     * Updates date text
     */
    private void updateDateText() {
        // The formatted text includes the day, though requests use only year and month.
        String fDate = DateUtils.formatDate(calendar);
        String text = UiUtils.getDisplayText(TargetAndAchievementActivity.this,fDate);
        dateText.setText(text);
    }

    /**
     * Shows miscellaneous target and achievement
     */
    private void showMiscTargets() {
        // The empty branch only swaps visibility, so earlier rows stay inside the hidden list. The
        // filled branch clears the list before adding, so repeated loads do not stack duplicate
        // rows.
        if(ValidationUtils.isEmpty(miscTargets)){
            miscTargetEmpty.setVisibility(View.VISIBLE);
            miscTargetList.setVisibility(View.GONE);
        }else{
            miscTargetEmpty.setVisibility(View.GONE);
            miscTargetList.setVisibility(View.VISIBLE);
            miscTargetList.removeAllViews();
            for(TargetAchievementDTO target : miscTargets){
                View view = createTargetView(TYPE_MISC, target);
                // A null entry yields no view and is skipped, so the row count can be lower than
                // the list size.
                if(view != null) miscTargetList.addView(view);
            }

        }
    }

    /**
     * Shows product wise target and achievement
     */
    private void showProductTargets() {
        // Same pattern as showMiscTargets; these rows show the product name.
        if(ValidationUtils.isEmpty(productTargets)){
            productTargetEmpty.setVisibility(View.VISIBLE);
            productTargetList.setVisibility(View.GONE);
        }else{
            productTargetEmpty.setVisibility(View.GONE);
            productTargetList.setVisibility(View.VISIBLE);
            productTargetList.removeAllViews();
            for(TargetAchievementDTO target : productTargets){
                View view = createTargetView(TYPE_PRODUCT, target);
                if(view != null) productTargetList.addView(view);
            }

        }

    }

    /**
     * Shows sales target and achievement
     */
    private void showSalesTargets() {
        // Same pattern as showMiscTargets; these rows hide the product line.
        if(ValidationUtils.isEmpty(salesTargets)){
            salesTargetEmpty.setVisibility(View.VISIBLE);
            salesTargetList.setVisibility(View.GONE);
        }else{
            salesTargetEmpty.setVisibility(View.GONE);
            salesTargetList.setVisibility(View.VISIBLE);
            salesTargetList.removeAllViews();
            for(TargetAchievementDTO target : salesTargets){
                View view = createTargetView(TYPE_SALES, target);
                if(view != null) salesTargetList.addView(view);
            }

        }
    }

    /**
     * Create target achievement item view
     * @param type type
     * @param targetAchievement target achievement
     * @return view
     */
    private View createTargetView(int type, TargetAchievementDTO targetAchievement){
        View view;
        // A null entry yields null, which every caller skips.
        if(targetAchievement == null) return null;
        // With a null parent the inflated row is returned unattached; the caller adds it to its
        // list.
        view = LayoutInflater.from(this).inflate(R.layout.listitem_target_achievement, null);
        TextView typeText = view.findViewById(R.id.tv_type);
        TextView marketText = view.findViewById(R.id.tv_market);
        TextView productText = view.findViewById(R.id.tv_product);
        View productBorderView = view.findViewById(R.id.view_product_border);
        TextView targetAmountText = view.findViewById(R.id.tv_target_amount);
        TextView achievementAmountText = view.findViewById(R.id.tv_achievement_amount);
        TextView targetQuantityText = view.findViewById(R.id.tv_target_quantity);
        TextView achievementQuantityText = view.findViewById(R.id.tv_achievement_quantity);
        TextView percentageText = view.findViewById(R.id.tv_percentage);
        String name, tText = targetAchievement.getTargetType();
        tText = UiUtils.getDisplayText(TargetAndAchievementActivity.this,tText);
        typeText.setText(tText);

        // Without a market, the market text keeps the layout's default. Example: name North and
        // code N01 show as "North - N01".
        if(targetAchievement.getMarket() != null){
            marketText.setText(String.format("%s - %s", targetAchievement.getMarket().getMarketName(),
                    targetAchievement.getMarket().getMarketCode()));
        }

        // Sales rows hide the product line and its border; product and misc rows show both.
        boolean isProductSpecific = (type == TYPE_PRODUCT || type == TYPE_MISC);

        setVisible(productText,isProductSpecific);
        setVisible(productBorderView,isProductSpecific);

        // A product row whose product is absent keeps the layout's default product text.
        if (type == TYPE_PRODUCT) {
            if (targetAchievement.getProduct() != null) {
                name = targetAchievement.getProduct().getName();
                name = UiUtils.getDisplayText(TargetAndAchievementActivity.this,name);
                productText.setText(name);
            }
        } else if(type == TYPE_MISC) {
            String miscellaneousType = targetAchievement.getMiscellaneousType();
            // Default label used when the miscellaneous type matches none of the three enum names,
            // or when the matching object is absent.
            name = getResources().getString(R.string.dummy_string);

            // The type string is compared with the enum constant names, so only an exact
            // PRODUCT_BRAND, PRODUCT_GROUP or PRODUCT_TYPE selects a name.
            if (ValidationUtils.isEqual(miscellaneousType, MiscellaneousType.PRODUCT_BRAND.name())) {
                if (targetAchievement.getProductBrand() != null) {
                    name = targetAchievement.getProductBrand().getName();
                }
            } else if (ValidationUtils.isEqual(miscellaneousType, MiscellaneousType.PRODUCT_GROUP.name())) {
                if (targetAchievement.getProductGroup() != null) {
                    name = targetAchievement.getProductGroup().getName();
                }
            } else if (ValidationUtils.isEqual(miscellaneousType, MiscellaneousType.PRODUCT_TYPE.name())) {
                if (targetAchievement.getProductType() != null) {
                    name = targetAchievement.getProductType().getProductTypeName();
                }
            }
            name = UiUtils.getDisplayText(TargetAndAchievementActivity.this,name);
            productText.setText(name);
        }

        String targetAmountFormatted =
                UiUtils.getDisplayText(TargetAndAchievementActivity.this,
                        AmountFormatter.format(targetAchievement.getTargetAmount()));
        targetAmountText.setText(targetAmountFormatted);

        String achievementAmountFormatted =
                UiUtils.getDisplayText(TargetAndAchievementActivity.this,
                        AmountFormatter.format(targetAchievement.getAchievedAmount()));
        achievementAmountText.setText(achievementAmountFormatted);

        // Locale.US fixes the decimal separator, so 12.5 shows as 12.50 whatever the device
        // locale.
        String targetQuantityFormatted = String.format(Locale.US, "%.2f", targetAchievement.getTargetQuantity());
        targetQuantityText.setText(targetQuantityFormatted);

        String achievementQuantityFormatted = String.format(Locale.US, "%.2f", targetAchievement.getAchievedQuantity());
        achievementQuantityText.setText(achievementQuantityFormatted);

        // Amounts are used when the target amount is above zero; otherwise quantities, when the
        // target quantity is above zero; otherwise the value stays 0. These checks keep the
        // division away from zero. The value is a plain ratio: a target amount of 1000 with 750
        // achieved gives 0.75, shown as "0.75".
        double percentage = 0;
        double targetAmount = 0, targetQuantity = 0;
        double achievedAmount = 0, achievedQuantity = 0;
        try {
            if ( (targetAchievement.getTargetAmount() !=null && ValidationUtils.isGreaterThan(targetAchievement.getTargetAmount(), 0.0)) ) {
                targetAmount = targetAchievement.getTargetAmount();
                achievedAmount = targetAchievement.getAchievedAmount();

                percentage = achievedAmount / targetAmount;
            } else if (targetAchievement.getTargetQuantity() != null && ValidationUtils.isGreaterThan(targetAchievement.getTargetQuantity(), 0.0)) {
                targetQuantity = targetAchievement.getTargetQuantity();
                achievedQuantity = targetAchievement.getAchievedQuantity();

                percentage = achievedQuantity / targetQuantity;
            }
        }catch (Exception ex){
            // percentage stays zero when an achieved value is missing
        }
        String percentageFormatted = String.format(Locale.US, "%.2f", percentage);
        percentageText.setText(percentageFormatted);

        return view;
    }

    /**
     * Loads target and achievement report
     */
    private void loadReport(final int type) {
        // No request is made until readIntentExtras has set the calendar.
        if (calendar == null) {
            return;
        }

        Retrofit apiClient = ApiClientProvider.get(this);

        SearchCriteriaDTO searchCriteria = new SearchCriteriaDTO();
        // Market ids come from the logged-in user's markets, skipping null markets and null ids.
        // With no user or no market list, the criteria carry no market list; an empty user list
        // sends an empty one.
        if (user != null && user.getMarketList() != null) {
            List<Long> marketIdList = new ArrayList<>();
            for (MarketDTO market : user.getMarketList()) {
                if (market != null && market.getId() != null) {
                    marketIdList.add(market.getId());
                }
            }
            searchCriteria.setMarketIdList(marketIdList);
        }

        searchCriteria.setOnly(Boolean.TRUE);
        searchCriteria.setYear(calendar.get(Calendar.YEAR));
        // Calendar months are zero-based, so January (0) is sent as 1 and December (11) as 12.
        searchCriteria.setMonth(calendar.get(Calendar.MONTH) + 1);
        TargetAchievementApi targetAchievementApi =
                apiClient.create(TargetAchievementApi.class);

        // Stays null for a type matching no branch, and then no request is sent.
        Call<TargetAchievementReportResponse> call = null;
        if(type == TYPE_SALES){
            call = targetAchievementApi.getSalesTargetAchievement(searchCriteria);
        } else if(type == TYPE_PRODUCT){
            call = targetAchievementApi.getProductTargetAchievement(searchCriteria);
        }else if(type == TYPE_MISC){
            call = targetAchievementApi.getMiscTargetAchievement(searchCriteria);
        }

        showProgress();
        if (call != null) {
            call.enqueue(
                    new Callback<TargetAchievementReportResponse>() {
                        @Override
                        public void onResponse(
                                Call<TargetAchievementReportResponse> call,
                                Response<TargetAchievementReportResponse> response) {
                            hideProgress();
                            // A 401 triggers a token refresh and a dialog but no retry; the
                            // section keeps its previous rows until loadData runs again.
                            if (response.code() == 401) {
                                try {
                                    TokenHelper.refreshToken(context);
                                    showErrorDialog(R.string.dialog_title_error, R.string.common_refresh_token_updated);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // With no body, the error payload from response.d() is parsed as
                                // the same response type so that handleReportResponse can report
                                // it. If that parse fails, a stack trace is printed and an error
                                // dialog appears.
                                if (response.isSuccessful() || response.body() != null) {
                                    handleReportResponse(type, response.body());
                                } else {
                                    try {
                                        String jsonString = response.errorBody().string();
                                        TargetAchievementReportResponse reportResponse =
                                                new ObjectMapper().readValue(jsonString, TargetAchievementReportResponse.class);
                                        handleReportResponse(type, reportResponse);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        showErrorDialog(R.string.dialog_title_error, ex.getMessage());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(
                                Call<TargetAchievementReportResponse> call,
                                Throwable t) {
                            // A transport failure shows the generic network message rather than
                            // the exception text, and the section keeps its previous rows.
                            hideProgress();
                            UiUtils.showDialog(
                                    TargetAndAchievementActivity.this,
                                    R.string.dialog_title_error,
                                    R.string.common_network_error_message);
                        }
                    });
        }
    }

}
