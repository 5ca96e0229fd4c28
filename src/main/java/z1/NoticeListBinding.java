/*
 * Exposes the notice list's RecyclerView, found once in the root, for the screen to give an
 * adapter; setViewModel only stores the model in a private field.
 */
package z1;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.rtm.R;

import j8.NoticeListViewModel;

/** Hand-written binding of activity_notice_list: the notice RecyclerView. */
public class NoticeListBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;
    private NoticeListViewModel viewModel;

    public NoticeListBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    /**
     * The binding is constructed directly around the inflated layout, with no parent, no
     * attachment and no DataBindingComponent.
     */
    public static NoticeListBinding inflate(LayoutInflater inflater) {
        return new NoticeListBinding(null, inflater.inflate(R.layout.activity_notice_list, null, false));
    }

    public void setViewModel(NoticeListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * No variables are used, so setVariable returns false for every id.
     */
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
