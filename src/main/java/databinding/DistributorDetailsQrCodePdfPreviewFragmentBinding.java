/*
 * Exposes the name, code, mobile and website texts and the two QR image views of the distributor
 * QR preview layout. Each is found by id once, when the binding is built. The view model passed to
 * setViewModel is kept in a field.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

import presentation.DistributorDetailsViewModel;

/** Binding of distributor_details_qr_code_pdf_preview_fragment (written by hand; see AppBinderMapper). */
public class DistributorDetailsQrCodePdfPreviewFragmentBinding extends ViewDataBinding {
    public final TextView tvName;
    public final TextView tvCode;
    public final TextView tvMobile;
    public final TextView tvWebsite;
    public final ImageView ivVisitQrCode;
    public final ImageView ivWebsiteQrCode;
    private DistributorDetailsViewModel viewModel;

    public DistributorDetailsQrCodePdfPreviewFragmentBinding(DataBindingComponent component, View root) {
        // Built by the mapper entry for this layout with whatever component DataBindingUtil
        // passes; 0 local fields means nothing is observed.
        super(component, root, 0);
        tvName = root.findViewById(R.id.tv_name);
        tvCode = root.findViewById(R.id.tv_code);
        tvMobile = root.findViewById(R.id.tv_mobile);
        tvWebsite = root.findViewById(R.id.tv_website);
        ivVisitQrCode = root.findViewById(R.id.iv_visit_qr_code);
        ivWebsiteQrCode = root.findViewById(R.id.iv_website_qr_code);
    }

    public void setViewModel(DistributorDetailsViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    /**
     * No bindings ever run and none are pending, so executePendingBindings leaves the views
     * exactly as callers set them.
     */
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
