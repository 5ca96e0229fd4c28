/*
 * Gives the check-in screen its picture and submit buttons, its address text and its check-in
 * image as fields. It also ties the address text to the view model's address LiveData until the
 * binding's lifecycle owner is destroyed.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

import checkin.CheckInViewModel;

/**
 * Binding of fragment_engagement_check_in (hand-written; see the build recipe): the address view
 * shows the view model's address once it is found.
 */
public class EngagementCheckInBinding extends ViewDataBinding {

    public final Button btnTakePicture;
    public final Button btnSubmit;
    public final TextView tvAddress;
    public final ImageView ivCheckInImage;

    public EngagementCheckInBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        btnTakePicture = root.findViewById(R.id.btn_take_picture);
        btnSubmit = root.findViewById(R.id.btn_submit);
        tvAddress = root.findViewById(R.id.tv_address);
        ivCheckInImage = root.findViewById(R.id.iv_check_in_image);
    }

    public void setViewModel(CheckInViewModel viewModel) {
        // setLifecycleOwner has to come before this call, because observe is given the current
        // owner. The view model itself is not kept.
        viewModel.getAddress().observe(getLifecycleOwner(), address -> {
            // A null address leaves the text the view already shows.
            if (address != null) tvAddress.setText(address);
        });
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
