/*
 * Backs the retailer return add screen. The constructor looks up every control once; buttons,
 * spinner, product list and image are public for the owning screen to wire, while the two name
 * labels stay private. setViewModel attaches three LiveData observers under the binding's
 * lifecycle owner so the labels and date button redraw on each change, and setSingleDistributor
 * switches the distributor controls. The ViewDataBinding hooks do nothing, so all updates come
 * from those observers and direct calls.
 */
package z1;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

import utils.DateUtils;
import y8.RetailerReturnViewModel;

/**
 * Hand-written binding of retailer_return_add: the chosen retailer, distributor and day follow the
 * view model; with a single distributor for the retailer its choose and clear buttons hide.
 */
public class RetailerReturnAddBinding extends ViewDataBinding {

    public final Button btnSelectCustomer;
    public final Button btnClearCustomer;
    public final Button btnSelectDistributor;
    public final Button btnClearDistributor;
    public final Button btnReturnDate;
    public final Spinner spReturnReason;
    public final Button btnAddProduct;
    public final LinearLayout llProductList;
    public final Button btnCamera;
    public final Button btnGallery;
    public final ImageView ivImage;
    public final Button btnSubmit;
    private final TextView tvCustomer;
    private final TextView tvDistributor;

    public RetailerReturnAddBinding(DataBindingComponent component, View root) {
        // Zero observable fields are declared, so the generated-binding machinery never calls back
        // into this class.
        super(component, root, 0);
        btnSelectCustomer = root.findViewById(R.id.btn_select_customer);
        btnClearCustomer = root.findViewById(R.id.btn_clear_customer);
        btnSelectDistributor = root.findViewById(R.id.btn_select_distributor);
        btnClearDistributor = root.findViewById(R.id.btn_clear_distributor);
        btnReturnDate = root.findViewById(R.id.btn_return_date);
        spReturnReason = root.findViewById(R.id.sp_return_reason);
        btnAddProduct = root.findViewById(R.id.btn_add_product);
        llProductList = root.findViewById(R.id.ll_product_list);
        btnCamera = root.findViewById(R.id.btn_camera);
        btnGallery = root.findViewById(R.id.btn_gallery);
        ivImage = root.findViewById(R.id.iv_image);
        btnSubmit = root.findViewById(R.id.btn_submit);
        tvCustomer = root.findViewById(R.id.tv_customer);
        tvDistributor = root.findViewById(R.id.tv_distributor);
    }

    /**
     * The component is passed as null. With attach true and a non-null container, LayoutInflater
     * returns the container itself, so the views are then looked up from the container.
     */
    public static RetailerReturnAddBinding inflate(LayoutInflater inflater, ViewGroup container, boolean attach) {
        return new RetailerReturnAddBinding(null, inflater.inflate(R.layout.retailer_return_add, container, attach));
    }

    /**
     * getLifecycleOwner() must already be set through setLifecycleOwner, because LiveData.observe
     * reads the owner's lifecycle. Each call registers three new observers and removes none.
     */
    public void setViewModel(RetailerReturnViewModel viewModel) {
        viewModel.getCustomer().observe(getLifecycleOwner(), customer ->
                tvCustomer.setText(customer == null ? "" : customer.getCustomerName()));
        viewModel.getDistributor().observe(getLifecycleOwner(), distributor ->
                tvDistributor.setText(distributor == null ? "" : distributor.getName()));
        viewModel.getReturnDate().observe(getLifecycleOwner(), date -> {
            // Unlike the labels, a null date leaves the button's current text, so a date shown
            // earlier stays in place.
            if (date != null) btnReturnDate.setText(DateUtils.formatDate(date));
        });
    }

    /**
     * Passing true sets both buttons to GONE so they take no space; passing false makes them
     * visible again, so the call can be repeated either way.
     */
    public void setSingleDistributor(boolean single) {
        btnSelectDistributor.setVisibility(single ? View.GONE : View.VISIBLE);
        btnClearDistributor.setVisibility(single ? View.GONE : View.VISIBLE);
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
