package i7;

/** Told which product was picked. */
public interface ProductSelectionListener {

    void onProductClick(Long productId);
}
