/*
 * Holds direct references to the text and QR image views of the customer QR preview layout, looked
 * up once in the constructor. It also stores the CustomerDetailsViewModel given to setViewModel.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

import viewmodels.CustomerDetailsViewModel;

/** Binding of customer_details_qr_code_pdf_preview_fragment (hand-written; see the build recipe). */
public class CustomerDetailsBinding extends ViewDataBinding {

    public final TextView etCustomerName;
    public final TextView etId;
    public final TextView etMobile;
    public final TextView etUrl;
    public final ImageView qrIconLeft;
    public final ImageView qrIconRight;
    private CustomerDetailsViewModel viewModel;

    public CustomerDetailsBinding(DataBindingComponent component, View root) {
        // The 0 declares no observable local fields, so onFieldChange is never asked about any.
        super(component, root, 0);
        // findViewById returns null for an id the inflated layout lacks, and the field is then
        // null.
        etCustomerName = root.findViewById(R.id.et_customer_name);
        etId = root.findViewById(R.id.et_id);
        etMobile = root.findViewById(R.id.et_mobile);
        etUrl = root.findViewById(R.id.et_url);
        qrIconLeft = root.findViewById(R.id.qr_icon_left);
        qrIconRight = root.findViewById(R.id.qr_icon_right);
    }

    public void setViewModel(CustomerDetailsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    /**
     * No variable id is accepted and executeBindings does nothing, so the views change only when
     * callers set them through these fields.
     */
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
