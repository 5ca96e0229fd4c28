/*
 * One row naming a market with its level: setLevelName and setMarketText write the two text views
 * directly. The class is open to extension, and ProfileMarketItemBinding builds on it, reusing
 * these lookups and setters and adding a container for parent rows.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

/** Hand-written binding of profile_info_parent_market_name_list_item: a market above one of the profile's markets: its level, name and code. */
public class ProfileMarketNameItemBinding extends ViewDataBinding {

    public final TextView levelNameText;
    public final TextView marketText;

    public ProfileMarketNameItemBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        levelNameText = root.findViewById(R.id.tv_level_name);
        marketText = root.findViewById(R.id.tv_market);
    }

    public void setLevelName(String levelName) {
        levelNameText.setText(levelName);
    }

    /**
     * The caller composes the whole text, so any combined name and code format lives with the
     * caller.
     */
    public void setMarketText(String text) {
        marketText.setText(text);
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
