package x6;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalveno.generic.dto.CampaignDTO;
import com.dalveno.generic.dto.OrderDetailsBaseDTO;
import com.dalveno.generic.dto.ProductDTO;
import com.dalveno.generic.dto.ReturnReasonDTO;
import com.dalveno.generic.dto.SecondaryOrderDTO;
import com.dalveno.generic.dto.SecondaryOrderDetailDTO;

import java.util.ArrayList;
import java.util.List;

import p1.ReturnSelection;
import receiveDelivery.ProductExpandableAdapter;
import u1.ReturnItem;

/**
 * The order being edited, kept by the activity while the user goes to the product screen and back:
 * its cart and lines, the returns picked with their quantities and reason, and the chosen
 * campaigns; it builds the order sent for re-pricing and submitted.
 */
public class OrderEditViewModel extends ViewModel {

    private final MutableLiveData<ProductExpandableAdapter> order = new MutableLiveData<>();
    private final MutableLiveData<List<OrderDetailsBaseDTO>> orderDetails = new MutableLiveData<>();
    private final MutableLiveData<ReturnSelection> returns = new MutableLiveData<>();
    private ReturnReasonDTO returnReason;
    private List<CampaignDTO> selectedCampaigns;

    public LiveData<ProductExpandableAdapter> getOrderLiveData() {
        return order;
    }

    public void setOrder(ProductExpandableAdapter cart) {
        order.setValue(cart);
    }

    /** The cart of a stored order: its id, retailer, distributor and lines. */
    public void setSecondaryOrder(SecondaryOrderDTO details) {
        order.setValue(ProductExpandableAdapter.of(details));
    }

    public LiveData<List<OrderDetailsBaseDTO>> getOrderDetailsLiveData() {
        return orderDetails;
    }

    public void setOrderDetails(List<OrderDetailsBaseDTO> items) {
        orderDetails.setValue(items);
    }

    public LiveData<ReturnSelection> getReturnsLiveData() {
        return returns;
    }

    public void setReturns(ReturnSelection selection) {
        returns.setValue(selection);
    }

    public List<ReturnItem> getSelectedReturns() {
        return returns.getValue() == null ? new ArrayList<>() : returns.getValue().getItems();
    }

    private ReturnItem findReturn(Long id) {
        for (ReturnItem item : getSelectedReturns()) if (item.getId().equals(id)) return item;
        return null;
    }

    public Double getReturnQuantity(Long id) {
        ReturnItem item = findReturn(id);
        return item == null ? null : item.getQuantity();
    }

    public void setReturnQuantity(ReturnItem item, double quantity) {
        item.setQuantity(quantity);
    }

    public void updateReturnQuantity(Long id, double quantity) {
        ReturnItem item = findReturn(id);
        if (item != null) item.setQuantity(quantity);
    }

    /** The return's amount at its retailer price, or null before it has a quantity. */
    public Double getReturnAmount(Long id) {
        ReturnItem item = findReturn(id);
        return item == null || item.getQuantity() == null || item.getPrice() == null ? null : item.getQuantity() * item.getPrice();
    }

    public void removeReturnItem(Long id) {
        getSelectedReturns().removeIf(item -> item.getId().equals(id));
    }

    public ReturnReasonDTO getReturnReason() {
        return returnReason;
    }

    public void setReturnReason(ReturnReasonDTO reason) {
        returnReason = reason;
    }

    public List<CampaignDTO> getSelectedCampaigns() {
        return selectedCampaigns;
    }

    public void setSelectedCampaigns(List<CampaignDTO> campaigns) {
        selectedCampaigns = campaigns;
    }

    /** The order as sent for re-pricing and on submit: id, retailer, distributor, lines, returns with their reason, chosen campaigns. */
    public SecondaryOrderDTO getSecondaryOrder() {
        SecondaryOrderDTO dto = new SecondaryOrderDTO();
        ProductExpandableAdapter cart = order.getValue();
        if (cart != null) {
            dto.setId(cart.getOrderId());
            dto.setCustomer(cart.getCustomer());
            dto.setDistributor(cart.getDistributor());
        }
        dto.setSecondaryOrderDetailList(SecondaryOrderDetailDTO.of(orderDetails.getValue()));
        List<OrderDetailsBaseDTO> returned = new ArrayList<>();
        for (ReturnItem item : getSelectedReturns()) {
            OrderDetailsBaseDTO line = new OrderDetailsBaseDTO();
            ProductDTO product = new ProductDTO();
            product.setId(item.getId());
            line.setProduct(product);
            line.setQuantity(item.getQuantity());
            returned.add(line);
        }
        dto.setReturnDetailList(returned);
        dto.setReturnReason(returnReason);
        dto.setSelectedCampaignList(selectedCampaigns);
        return dto;
    }

    /** Forgets the edited order once the screen is left. */
    public void reset() {
        order.setValue(null);
        orderDetails.setValue(null);
        returns.setValue(null);
        returnReason = null;
        selectedCampaigns = null;
    }
}
