/*
 * Gives typed access to the year NumberPicker and the OK button of dialog_year_picker, looked up
 * by id once in the constructor.
 */
package z1;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

/** Hand-written binding of dialog_year_picker: the year wheel and OK. */
public class DialogYearPickerBinding extends ViewDataBinding {

    public final NumberPicker yearPicker;
    public final Button btnOk;

    public DialogYearPickerBinding(DataBindingComponent component, View root) {
        // With zero local fields the binding observes nothing, and the change and binding
        // overrides below do no work.
        super(component, root, 0);
        yearPicker = root.findViewById(R.id.year_picker);
        btnOk = root.findViewById(R.id.btn_ok);
    }

    public static DialogYearPickerBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent and without attaching. DataBindingUtil decides which binding
        // class it returns for this layout.
        return DataBindingUtil.inflate(inflater, R.layout.dialog_year_picker, null, false);
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    /**
     * Returning false tells callers that no variable was accepted.
     */
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
