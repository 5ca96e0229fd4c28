package fragment;

/** The order vs delivery report's SKU tab. */
public class SkuListFragment extends OrderVsDeliveryListFragment {

    @Override
    protected String groupBy() {
        return "SKU";
    }
}
