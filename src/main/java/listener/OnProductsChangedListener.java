package listener;

/** Told when: The order's lines changed. */
public interface OnProductsChangedListener {

    void onProductListChanged(java.util.List<com.dalveno.generic.dto.OrderDetailsBaseDTO> products);
}
