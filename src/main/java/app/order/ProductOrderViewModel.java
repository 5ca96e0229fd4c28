package app.order;

import androidx.lifecycle.ViewModel;

/** The product grid dialog's view model; it holds no state of its own yet. */
public class ProductOrderViewModel extends ViewModel {
}
