package viewmodel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.CampaignDTO;
import com.dalveno.generic.dto.CustomerInvoiceDTO;
import com.dalveno.generic.dto.CustomerInvoiceDetailsDTO;
import com.dalveno.generic.dto.OrderDetailsBaseDTO;
import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.generic.dto.SecondaryOrderDetailDTO;
import com.dalveno.generic.dto.akijFlour.SecondaryOrderDto;

import java.util.List;

import enums.PermissionKey;
import helper.PermissionChecker;
import receiveDelivery.ProductExpandableAdapter;

/**
 * The order list's state: the status tab shown (0 to deliver, 1 delivered, 2 open, 3 closed),
 * whether orders may be picked for invoicing on that tab, and a flag that asks for a reload. The
 * invoice screen keeps in it the order being invoiced (its cart), the lines, the chosen campaigns,
 * and builds from them the order sent for re-pricing and the invoice submitted.
 */
public class OrderViewModel extends ViewModel {

    private final MutableLiveData<Integer> tabSelection = new MutableLiveData<>();
    private final MutableLiveData<Boolean> savedFlag = new MutableLiveData<>(false);
    private boolean selectionAllowed;

    public LiveData<Integer> getTabSelection() {
        return tabSelection;
    }

    public void setFilterTab(int tab) {
        tabSelection.setValue(tab);
    }

    public LiveData<Boolean> getSavedFlag() {
        return savedFlag;
    }

    public void setSavedFlag(boolean saved) {
        savedFlag.setValue(saved);
    }

    /**
     * Orders can be picked for invoicing on the "to deliver" tab (approved, not complete) only,
     * and only by a user who may create customer or retailer-to-dealer invoices.
     */
    public void setSelectedTab(Context context, Integer tab) {
        selectionAllowed = tab != null && tab == 0 && PermissionChecker.hasAnyPermission(context,
                PermissionKey.CREATE_CUSTOMER_RETAILER_INVOICE, PermissionKey.CREATE_RETAILER_TO_DEALER_INVOICE);
    }

    public boolean isPrimaryAllowed() {
        return selectionAllowed;
    }

    /** Whether a selection of this size can be invoiced: at least one order. */
    public boolean hasSelectableCount(int count) {
        return count > 0;
    }

    private final MutableLiveData<ProductExpandableAdapter> orderData = new MutableLiveData<>();
    private final MutableLiveData<List<OrderDetailsBaseDTO>> productData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> autoRecalculate = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> fetching = new MutableLiveData<>(false);
    private List<CampaignDTO> selectedCampaigns;

    public LiveData<ProductExpandableAdapter> getOrderData() {
        return orderData;
    }

    public void setOrder(ProductExpandableAdapter order) {
        orderData.setValue(order);
    }

    /** The cart of a stored order: its id, retailer, distributor and lines. */
    public void setOrderDetails(SecondaryOrderDto details) {
        orderData.setValue(ProductExpandableAdapter.of(details));
    }

    public LiveData<List<OrderDetailsBaseDTO>> getProductData() {
        return productData;
    }

    public void setProducts(List<OrderDetailsBaseDTO> products) {
        if (orderData.getValue() != null) orderData.getValue().setProductList(products);
        productData.setValue(products);
    }

    /** Whether quantity edits re-price the order by themselves (after a pause); otherwise Save does. */
    public LiveData<Boolean> getAutoRecalculate() {
        return autoRecalculate;
    }

    public LiveData<Boolean> getFetching() {
        return fetching;
    }

    public void setFetching(boolean value) {
        fetching.setValue(value);
    }

    public List<CampaignDTO> getSelectedCampaigns() {
        return selectedCampaigns;
    }

    public void setSelectedCampaigns(List<CampaignDTO> campaigns) {
        selectedCampaigns = campaigns;
    }

    /** The order as sent for re-pricing: its id, retailer, distributor, lines and chosen campaigns. */
    public SecondaryOrderDTO getSecondaryOrder() {
        SecondaryOrderDTO order = new SecondaryOrderDTO();
        ProductExpandableAdapter cart = orderData.getValue();
        if (cart != null) {
            order.setId(cart.getOrderId());
            order.setCustomer(cart.getCustomer());
            order.setDistributor(cart.getDistributor());
        }
        order.setSecondaryOrderDetailList(SecondaryOrderDetailDTO.of(productData.getValue()));
        order.setSelectedCampaignList(selectedCampaigns);
        return order;
    }

    /** The invoice of the order: the same order, lines and campaigns. */
    public CustomerInvoiceDTO getCustomerInvoice() {
        CustomerInvoiceDTO invoice = new CustomerInvoiceDTO();
        ProductExpandableAdapter cart = orderData.getValue();
        if (cart != null) {
            invoice.setOrderId(cart.getOrderId());
            invoice.setCustomer(cart.getCustomer());
            invoice.setDistributor(cart.getDistributor());
        }
        invoice.setCustomerInvoiceDetailList(CustomerInvoiceDetailsDTO.of(productData.getValue()));
        invoice.setSelectedCampaignList(selectedCampaigns);
        return invoice;
    }
}
