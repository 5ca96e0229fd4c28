package listener;

/** Told when: A product id was picked. */
public interface OnIdChangedListener {

    void onIdChanged(Long productId);
}
