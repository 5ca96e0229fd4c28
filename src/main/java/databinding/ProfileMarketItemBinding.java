package databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;

import com.dalveno.rtm.R;

/**
 * Hand-written binding of profile_info_v2_market_item: a market of the profile (its level, name and
 * code, as a market name row) and the rows of the markets above it.
 */
public class ProfileMarketItemBinding extends ProfileMarketNameItemBinding {

    public final LinearLayout parentContainer;

    public ProfileMarketItemBinding(DataBindingComponent component, View root) {
        super(component, root);
        parentContainer = root.findViewById(R.id.parent_container);
    }
}
