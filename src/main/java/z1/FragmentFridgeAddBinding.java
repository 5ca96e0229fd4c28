/*
 * Wires the fridge-add form to a FridgeViewModel: the constructor finds every view once, and
 * setViewModel connects four EditTexts to the model's MutableLiveData strings in both directions
 * and shows the purchase year read-only. Buttons and layouts are only exposed, so the screen
 * attaches their listeners and sets their visibility itself. setLifecycleOwner has to be called
 * before setViewModel, since each observe call is made with getLifecycleOwner(). Calling
 * setViewModel twice adds a second observer and a second TextWatcher to each field.
 */
package z1;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.dalveno.rtm.R;

import java.util.Objects;

import y7.FridgeViewModel;

/**
 * Binding of fridge_add_fragment (hand-written; see the build recipe): the serial, brand, model
 * and size fields are bound both ways to the view model, and the purchase year is shown.
 */
public class FragmentFridgeAddBinding extends ViewDataBinding {

    public final ScrollView scrollView;
    public final View serialLayout;
    public final EditText etSerial;
    public final Button btnScan;
    public final Button btnCheckSerial;
    public final View layoutFridgeDetails;
    public final EditText etBrand;
    public final EditText etModel;
    public final EditText etSize;
    public final View layoutPurchaseYear;
    public final TextView tvPurchaseYear;
    public final View layoutImage;
    public final ImageView ivFridgeImage;
    public final Button btnCamera;
    public final Button btnGallery;
    public final Button btnSubmit;

    public FragmentFridgeAddBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        scrollView = root.findViewById(R.id.scroll_view);
        serialLayout = root.findViewById(R.id.serial_layout);
        etSerial = root.findViewById(R.id.et_serial);
        btnScan = root.findViewById(R.id.btn_scan);
        btnCheckSerial = root.findViewById(R.id.btn_check_serial);
        layoutFridgeDetails = root.findViewById(R.id.layout_fridge_details);
        etBrand = root.findViewById(R.id.et_brand);
        etModel = root.findViewById(R.id.et_model);
        etSize = root.findViewById(R.id.et_size);
        layoutPurchaseYear = root.findViewById(R.id.layout_purchase_year);
        tvPurchaseYear = root.findViewById(R.id.tv_purchase_year);
        layoutImage = root.findViewById(R.id.layout_image);
        ivFridgeImage = root.findViewById(R.id.iv_fridge_image);
        btnCamera = root.findViewById(R.id.btn_camera);
        btnGallery = root.findViewById(R.id.btn_gallery);
        btnSubmit = root.findViewById(R.id.btn_submit);
    }

    public void setViewModel(FridgeViewModel viewModel) {
        bindText(etSerial, viewModel.getSerial());
        bindText(etBrand, viewModel.getBrand());
        bindText(etModel, viewModel.getModel());
        bindText(etSize, viewModel.getSize());
        // A null year clears the text; otherwise the number is shown as plain digits, e.g. 2019
        // becomes "2019".
        viewModel.getPurchaseYear().observe(getLifecycleOwner(),
                year -> tvPurchaseYear.setText(year == null ? null : String.valueOf(year)));
    }

    /** The field shows the value, and what is typed becomes the value. */
    private void bindText(EditText field, MutableLiveData<String> value) {
        // Model to view: setText runs only when the text differs, so a value echoed back from
        // typing doesn't reset the caret or fire the watcher again. A null value still differs
        // from an empty field, and setText(null) shows an empty field.
        value.observe(getLifecycleOwner(), text -> {
            if (!Objects.equals(text, field.getText().toString())) field.setText(text);
        });
        field.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // View to model: the equality check stops the loop, e.g. typing "A" sets the value
                // to "A", then the observer finds the field already showing "A" and does nothing.
                // After a null value has been shown as empty, this step stores "" in the model.
                if (!Objects.equals(s.toString(), value.getValue())) value.setValue(s.toString());
            }
        });
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
