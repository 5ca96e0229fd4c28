package fragment;

/** The order vs delivery report's BRAND tab. */
public class BrandListFragment extends OrderVsDeliveryListFragment {

    @Override
    protected String groupBy() {
        return "BRAND";
    }
}
