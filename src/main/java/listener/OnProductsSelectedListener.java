package listener;

/** Told when: Products were picked for the order. */
public interface OnProductsSelectedListener {

    void onProductsSelected(java.util.List<com.dalveno.generic.dto.OrderDetailsBaseDTO> products);
}
