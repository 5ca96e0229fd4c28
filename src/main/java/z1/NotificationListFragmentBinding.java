/*
 * Exposes the notification list's RecyclerView, found once in the root; setFragment stores the
 * owning fragment in a private field, and no variables are bound.
 */
package z1;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;

/** Hand-written binding of notification_list_fragment: the notification RecyclerView. */
public class NotificationListFragmentBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;
    private Fragment fragment;

    /**
     * Passing zero local fields matches onFieldChange returning false: this binding tracks no
     * observable.
     */
    public NotificationListFragmentBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
