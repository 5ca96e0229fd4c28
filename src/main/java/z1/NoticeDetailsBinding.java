/*
 * Binds the notice details screen: setViewModel observes the view model's notice and writes its
 * title and description, while the author line, the image and the files container are filled by
 * the screen. The observer is registered only when both the view model and the lifecycle owner are
 * present, so setLifecycleOwner must come first; a call made without an owner subscribes to
 * nothing and isn't retried later.
 */
package z1;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.generic.dto.MyNoticeDTO;
import com.dalveno.rtm.R;

import j8.NoticeDetailsViewModel;

/**
 * Hand-written binding of activity_notice_details: the notice's title and text follow the view
 * model's notice (observed with the binding's lifecycle owner), the author line is set by the screen.
 */
public class NoticeDetailsBinding extends ViewDataBinding {

    public final ImageView noticeImage;
    public final LinearLayout filesContainer;
    private final TextView title;
    private final TextView description;
    private final TextView userInfo;

    public NoticeDetailsBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        noticeImage = root.findViewById(R.id.notice_image);
        filesContainer = root.findViewById(R.id.files_container);
        title = root.findViewById(R.id.tv_title);
        description = root.findViewById(R.id.tv_description);
        userInfo = root.findViewById(R.id.tv_user_info);
    }

    /**
     * Builds the binding around a freshly inflated, unattached root with no DataBindingComponent.
     */
    public static NoticeDetailsBinding inflate(LayoutInflater inflater) {
        return new NoticeDetailsBinding(null, inflater.inflate(R.layout.activity_notice_details, null, false));
    }

    public void setViewModel(NoticeDetailsViewModel viewModel) {
        if (viewModel != null && getLifecycleOwner() != null) {
            viewModel.getNotice().observe(getLifecycleOwner(), this::showNotice);
        }
    }

    /**
     * A null notice clears both texts instead of leaving the previous notice shown.
     */
    private void showNotice(MyNoticeDTO notice) {
        title.setText(notice == null ? null : notice.getTitle());
        description.setText(notice == null ? null : notice.getDescription());
    }

    /**
     * Written directly rather than from the notice, so it is set separately from the observer.
     */
    public void setUserInfo(String text) {
        userInfo.setText(text);
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
