/*
 * Holds the profile screen's views and fills the header from ProfileViewModel. setViewModel reads
 * the user once, at call time, and sets the name, designation and code. It does not observe, so a
 * later change of user reaches the views only if setViewModel is called again. The picture, change
 * button, address row and market container are public fields for the fragment to fill and wire.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.generic.dto.UserDTO;
import com.dalveno.rtm.R;

import viewmodel.ProfileViewModel;

/**
 * Hand-written binding of profile_info_v2_fragment: the picture and its change button, the name,
 * designation and code bound from the view model's user, the job address and the market rows.
 */
public class ProfileInfoV2FragmentBinding extends ViewDataBinding {

    public final ImageView profileImage;
    public final Button changePhotoButton;
    public final TextView nameText;
    public final TextView designationText;
    public final TextView codeText;
    public final LinearLayout addressLayout;
    public final TextView addressText;
    public final LinearLayout marketContainer;

    public ProfileInfoV2FragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        profileImage = root.findViewById(R.id.profile_image);
        changePhotoButton = root.findViewById(R.id.change_photo_button);
        nameText = root.findViewById(R.id.tv_name);
        designationText = root.findViewById(R.id.tv_designation);
        codeText = root.findViewById(R.id.tv_code);
        addressLayout = root.findViewById(R.id.address_layout);
        addressText = root.findViewById(R.id.address_text);
        marketContainer = root.findViewById(R.id.market_container);
    }

    public void setViewModel(ProfileViewModel viewModel) {
        // A null view model and a view model with no current user both clear the three fields, so
        // calling this with null resets the header.
        UserDTO user = viewModel == null ? null : viewModel.getUser().getValue();
        nameText.setText(user == null ? null : user.getName());
        designationText.setText(user == null ? null : user.getDesignation());
        codeText.setText(user == null ? null : user.getUserCode());
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
