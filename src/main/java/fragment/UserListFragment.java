package fragment;

/** The order vs delivery report's USER tab. */
public class UserListFragment extends OrderVsDeliveryListFragment {

    @Override
    protected String groupBy() {
        return "USER";
    }
}
