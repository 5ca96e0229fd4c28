/*
 * Holds the add-service-income form and keeps its date line in step with the view model.
 * setViewModel subscribes to the view model's date with the binding's lifecycle owner and writes
 * each emitted day through DateUtils.formatDate. The two amount fields with their input layouts,
 * the image with its pick and clear buttons, and Submit are public, so the fragment reads input
 * and wires clicks itself.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;
import com.google.android.material.textfield.TextInputLayout;

import serviceincome.ServiceIncomeAddViewModel;
import utils.DateUtils;

/**
 * Hand-written binding of service_income_add_fragment: the collection day (shown from the view
 * model), the two amounts, the photo with pick and clear, and Submit.
 */
public class ServiceIncomeAddFragmentBinding extends ViewDataBinding {

    public final TextView tvDate;
    public final TextView tvServiceIncomeLabel;
    public final TextInputLayout tilFromMrp;
    public final EditText etFromMrp;
    public final TextInputLayout tilFromService;
    public final EditText etFromService;
    public final ImageView ivImage;
    public final Button btnPickImage;
    public final Button btnClearImage;
    public final Button btnSubmit;

    public ServiceIncomeAddFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        tvDate = root.findViewById(R.id.tv_date);
        tvServiceIncomeLabel = root.findViewById(R.id.tv_service_income_label);
        tilFromMrp = root.findViewById(R.id.til_from_mrp);
        etFromMrp = root.findViewById(R.id.et_from_mrp);
        tilFromService = root.findViewById(R.id.til_from_service);
        etFromService = root.findViewById(R.id.et_from_service);
        ivImage = root.findViewById(R.id.iv_image);
        btnPickImage = root.findViewById(R.id.btn_pick_image);
        btnClearImage = root.findViewById(R.id.btn_clear_image);
        btnSubmit = root.findViewById(R.id.btn_submit);
    }

    public void setViewModel(ServiceIncomeAddViewModel viewModel) {
        // Without a lifecycle owner there is nothing to tie the observer to, so the call returns
        // without binding and the date never shows; set the owner first. A null view model is
        // skipped the same way.
        if (viewModel == null || getLifecycleOwner() == null) return;
        // A null day blanks the line rather than passing null to the formatter.
        viewModel.getDate().observe(getLifecycleOwner(), day -> tvDate.setText(day == null ? "" : DateUtils.formatDate(day)));
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
