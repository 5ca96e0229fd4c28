package receiveDelivery;

import java.io.Serializable;
import java.util.List;

/** The arguments of the product grid dialog: the items to show, the items already selected and the mode. */
public class ProductOrderArgs implements Serializable {

    private List<ProductOrderItem> items;
    private List<ProductOrderItem> selectedItems;
    private boolean singleSelect;

    public List<ProductOrderItem> getItems() {
        return items;
    }

    public void setItems(List<ProductOrderItem> items) {
        this.items = items;
    }

    public List<ProductOrderItem> getSelectedItems() {
        return selectedItems;
    }

    public void setSelectedItems(List<ProductOrderItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public boolean isSingleSelect() {
        return singleSelect;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

}
