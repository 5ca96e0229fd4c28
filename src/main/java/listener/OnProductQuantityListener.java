package listener;

/** Told when: One line's quantity changed. */
public interface OnProductQuantityListener {

    void onProductQuantityChanged(com.dalveno.generic.dto.OrderDetailsBaseDTO product, int position);
}
