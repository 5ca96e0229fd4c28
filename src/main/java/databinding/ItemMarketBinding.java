/*
 * Wraps an inflated item_market row and fills it from a market with field force. inflate creates
 * the row through the layout inflater and hands its root to the constructor, which looks up the
 * market line, the member line and the Track button once. setMarket then sets those views from the
 * given market each time it is called.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.generic.dto.microservice.MarketWithFieldForceDto;
import com.dalveno.rtm.R;

/** Hand-written binding of item_market: the market line, its member line and Track (only with a member). */
public class ItemMarketBinding extends ViewDataBinding {

    public final TextView tvMarket;
    public final TextView tvMember;
    public final Button btnTrack;

    public ItemMarketBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tvMarket = root.findViewById(R.id.tv_market);
        tvMember = root.findViewById(R.id.tv_member);
        btnTrack = root.findViewById(R.id.btn_track);
    }

    public static ItemMarketBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        return new ItemMarketBinding(null, inflater.inflate(R.layout.item_market, parent, attach));
    }

    public void setMarket(MarketWithFieldForceDto market) {
        // A null market counts the same as a market without a member, so both show the no-member
        // text and hide Track.
        boolean hasMember = market != null && market.getMember() != null;
        tvMarket.setText(null);
        tvMember.setText(hasMember ? null : getRoot().getResources().getString(R.string.ff_no_member));
        // GONE rather than INVISIBLE, so without a member the button takes no space in the row.
        btnTrack.setVisibility(hasMember ? View.VISIBLE : View.GONE);
    }

    /**
     * Nothing goes through the data binding machinery: setMarket writes the views directly, so
     * these overrides accept no variables and report no pending work.
     */
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
