/*
 * Maps a layout resource id to the constructor of its binding class, so DataBindingUtil can build
 * a binding for an inflated view. A static initializer fills the table once, when the class loads.
 * Only the single-root getDataBinder reads the table. The multi-root, tag and BR-name queries
 * answer null or 0 for every input.
 */
package databinding;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

import java.util.function.BiFunction;

/**
 * Tells DataBindingUtil which hand-written binding class belongs to a layout (the data-binding
 * compiler would generate this). Each binding class is registered once below: layout id, constructor.
 */
public class AppBinderMapper extends DataBinderMapper {

    /**
     * A SparseArray keyed by layout id, whose values are constructor references that take the
     * DataBindingComponent and the inflated root view. A second put with the same id replaces the
     * first.
     */
    private static final SparseArray<BiFunction<DataBindingComponent, View, ViewDataBinding>> BINDERS = new SparseArray<>();

    static {
        // Each class here has a (DataBindingComponent, View) constructor, which is what lets the
        // method reference fit the BiFunction. Supporting a new layout takes one more line here; a
        // layout with no line gets no binding from this mapper.
        BINDERS.put(R.layout.fridge_stock_survey_details_fragment, z1.FridgeStockSurveyDetailsFragmentBinding::new);
        BINDERS.put(R.layout.fridge_product_item_layout, z1.FridgeProductItemLayoutBinding::new);
        BINDERS.put(R.layout.product_order_list_grid_item, z1.ProductGridItemBinding::new);
        // com.dalveno.rtm.R is the same class as the imported R, so these entries are keyed the
        // same way as the rest.
        BINDERS.put(com.dalveno.rtm.R.layout.product_details_fragment, ProductDetailsFragmentBinding::new);
        // Binding classes come from several packages; only the constructor reference matters, not
        // the package it lives in.
        BINDERS.put(com.dalveno.rtm.R.layout.product_order_grid_dialog_fragment, loadDistributorDelivery.FragmentProductOrderGridDialogBinding::new);
        BINDERS.put(R.layout.target_and_achievement_tab_holder_fragment, TargetAndAchievementTabHolderFragmentBinding::new);
        BINDERS.put(R.layout.target_fragment, TargetFragmentBinding::new);
        BINDERS.put(R.layout.target_and_achievement_option_fragment, TargetAndAchievementOptionFragmentBinding::new);
        BINDERS.put(R.layout.user_sales_and_collection_report_list_fragment, UserSalesAndCollectionReportListFragmentBinding::new);
        BINDERS.put(R.layout.notice_file_display_layout, z1.NoticeFileDisplayLayoutBinding::new);
        BINDERS.put(R.layout.forecast_list_fragment, z1.FragmentForecastListBinding::new);
        BINDERS.put(com.dalveno.rtm.R.layout.pending_customer_list_fragment, binding.PendingCustomerListBinding::new);
        BINDERS.put(com.dalveno.rtm.R.layout.customer_details_qr_code_pdf_preview_fragment, CustomerDetailsBinding::new);
        BINDERS.put(com.dalveno.rtm.R.layout.qr_print_layout, QrPrintLayoutBinding::new);
        BINDERS.put(R.layout.fragment_follow_up, z1.FragmentFollowUpBinding::new);
        BINDERS.put(R.layout.item_follow_up_date_row, z1.ItemFollowUpDateRowBinding::new);
        BINDERS.put(R.layout.team_fragment, databinding.TeamFragmentBinding::new);
        BINDERS.put(R.layout.notification_holder_fragment, z1.NotificationHolderFragmentBinding::new);
        BINDERS.put(R.layout.notification_list_fragment, z1.NotificationListFragmentBinding::new);
        BINDERS.put(R.layout.distributor_details_qr_code_pdf_preview_fragment, DistributorDetailsQrCodePdfPreviewFragmentBinding::new);
        BINDERS.put(R.layout.fragment_engagement_check_in, EngagementCheckInBinding::new);
        BINDERS.put(R.layout.retailer_return_add_product_item, z1.ReturnItemBinding::new);
        BINDERS.put(R.layout.project_demand_list_fragment, z1.ProjectDemandListFragmentBinding::new);
        BINDERS.put(R.layout.fragment_movement_list, FragmentMovementListBinding::new);
        BINDERS.put(R.layout.movement_list_item, MovementListItemBinding::new);
        BINDERS.put(R.layout.fragment_customer_invoice_list, FragmentCustomerInvoiceListBinding::new);
        BINDERS.put(R.layout.fragment_order_list, loadDistributorDelivery.FragmentOrderListBinding::new);
        BINDERS.put(R.layout.profile_info_v2_fragment, ProfileInfoV2FragmentBinding::new);
        // For example, DialogPhotoOptionsBinding.inflate passes R.layout.dialog_photo_options, and
        // getDataBinder finds this entry and returns new DialogPhotoOptionsBinding(component,
        // view).
        BINDERS.put(R.layout.dialog_photo_options, DialogPhotoOptionsBinding::new);
        BINDERS.put(R.layout.profile_info_v2_market_item, ProfileMarketItemBinding::new);
        BINDERS.put(R.layout.profile_info_parent_market_name_list_item, ProfileMarketNameItemBinding::new);
        BINDERS.put(R.layout.view_user_job_location_fragment, ViewUserJobLocationFragmentBinding::new);
        BINDERS.put(R.layout.team_presence_summary_details_fragment, TeamPresenceSummaryDetailsFragmentBinding::new);
        BINDERS.put(R.layout.rtm_invoice_add_fragment, loadDistributorDelivery.InvoiceAddFragmentBinding::new);
        BINDERS.put(R.layout.rtm_invoice_add_product_item, loadDistributorDelivery.InvoiceAddProductItemBinding::new);
        BINDERS.put(R.layout.cart_details_campaign_list_item, loadDistributorDelivery.CartDetailsCampaignListItemBinding::new);
        BINDERS.put(R.layout.team_schedules_tab_holder_fragment, TeamSchedulesTabHolderBinding::new);
        BINDERS.put(R.layout.rtm_order_edit_fragment, z1.RtmOrderEditFragmentBinding::new);
        BINDERS.put(R.layout.order_return_product_list_item, z1.OrderReturnItemBinding::new);
        BINDERS.put(R.layout.work_schedule_add_fragment, WorkScheduleAddBinding::new);
        BINDERS.put(R.layout.work_schedule_entry_item, WorkScheduleEntryItemBinding::new);
        BINDERS.put(R.layout.invoice_summary, z1.InvoiceSummaryBinding::new);
        BINDERS.put(R.layout.order_details_campaign_list_item, OrderDetailsCampaignListItemBinding::new);
        BINDERS.put(R.layout.retailer_return_by_order_details_fragment, z1.FragmentRetailerReturnByOrderDetailsBinding::new);
        BINDERS.put(R.layout.retailer_return_by_order_details_product_item, z1.RetailerReturnByOrderDetailsProductItemBinding::new);
        BINDERS.put(R.layout.tour_allowance_claim_list_fragment, FragmentTourAllowanceClaimListBinding::new);
        BINDERS.put(R.layout.tour_allowance_claim_add_fragment, TourAllowanceClaimAddFragmentBinding::new);
        BINDERS.put(R.layout.ta_da_claim_fragment, loadDistributorDelivery.TaDaClaimBinding::new);
        BINDERS.put(R.layout.ta_claim_request_list_fragment, loadDistributorDelivery.TaClaimRequestListBinding::new);
        BINDERS.put(R.layout.ta_claim_request_details_fragment, loadDistributorDelivery.TaClaimRequestDetailsBinding::new);
        BINDERS.put(R.layout.ta_da_request_list_item, TaDaRequestListItemBinding::new);
        BINDERS.put(R.layout.fridge_add_fragment, z1.FragmentFridgeAddBinding::new);
        BINDERS.put(R.layout.dialog_year_picker, z1.DialogYearPickerBinding::new);
        BINDERS.put(R.layout.service_income_list_fragment, ServiceIncomeListFragmentBinding::new);
        BINDERS.put(R.layout.service_income_add_fragment, ServiceIncomeAddFragmentBinding::new);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseArray.get returns null for an id that was never put.
        BiFunction<DataBindingComponent, View, ViewDataBinding> binder = BINDERS.get(layoutId);
        // Null means the layout has no binding; otherwise each call builds a new binding object
        // around the given view.
        return binder == null ? null : binder.apply(component, view);
    }

    /**
     * Layouts that inflate to several root views are never bound by this mapper, because this
     * returns null for every id.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    /**
     * Every tag maps to 0, so a lookup by the layout tag a view carries finds no layout here.
     */
    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    /**
     * This mapper knows no BR names, so every id gives null.
     */
    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
