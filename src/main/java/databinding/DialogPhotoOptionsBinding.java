/*
 * Gives the photo-choice dialog direct access to its three buttons, found by id in the
 * constructor; inflate builds the view and the binding together through DataBindingUtil.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

/** Hand-written binding of dialog_photo_options: camera, gallery and cancel. */
public class DialogPhotoOptionsBinding extends ViewDataBinding {

    public final Button cameraButton;
    public final Button galleryButton;
    public final Button cancelButton;

    public DialogPhotoOptionsBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        cameraButton = root.findViewById(R.id.camera_button);
        galleryButton = root.findViewById(R.id.gallery_button);
        cancelButton = root.findViewById(R.id.cancel_button);
    }

    public static DialogPhotoOptionsBinding inflate(LayoutInflater inflater) {
        // With no parent and attach false, the root comes back unattached. DataBindingUtil gets
        // the binding from the mapper entry for dialog_photo_options, and the return type is
        // inferred from this method's signature.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_photo_options, null, false);
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
