/*
 * Looks up the views of the printed QR label once in the constructor and exposes them. These are
 * the print container, the name, code, mobile and website texts and two QR images. Nothing is set
 * here; the caller writes the texts and images through the public fields.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

/** Binding of qr_print_layout, the printed QR label (written by hand; see AppBinderMapper). */
public class QrPrintLayoutBinding extends ViewDataBinding {
    public final LinearLayout layoutPrint;
    public final TextView tvName;
    public final TextView tvCode;
    public final TextView tvMobile;
    public final TextView tvWebsite;
    public final ImageView ivVisitQrCode;
    public final ImageView ivWebsiteQrCode;

    public QrPrintLayoutBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        layoutPrint = root.findViewById(R.id.layout_print);
        tvName = root.findViewById(R.id.tv_name);
        tvCode = root.findViewById(R.id.tv_code);
        tvMobile = root.findViewById(R.id.tv_mobile);
        tvWebsite = root.findViewById(R.id.tv_website);
        ivVisitQrCode = root.findViewById(R.id.iv_visit_qr_code);
        ivWebsiteQrCode = root.findViewById(R.id.iv_website_qr_code);
    }

    /**
     * With no variables and no pending bindings, executePendingBindings has nothing to do, so all
     * content must be written through the public fields.
     */
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
