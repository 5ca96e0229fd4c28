package z1;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalveno.rtm.R;

/**
 * Hand-written binding of notice_file_display_layout, one attached file: its URL, an image badge
 * when the file is an image, and Download until the file is on the device, then Open.
 */
public class NoticeFileDisplayLayoutBinding extends ViewDataBinding {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final ImageView fileImage;
    public final Button downloadButton;
    public final Button openButton;
    private final TextView fileUrl;
    private final TextView imageBadge;

    public NoticeFileDisplayLayoutBinding(DataBindingComponent component, View root) {
        super(component, root, 0);
        fileImage = root.findViewById(R.id.file_image);
        downloadButton = root.findViewById(R.id.download_button);
        openButton = root.findViewById(R.id.open_button);
        fileUrl = root.findViewById(R.id.tv_file_url);
        imageBadge = root.findViewById(R.id.tv_image_badge);
    }

    public void setFileUrl(String url) {
        fileUrl.setText(url);
    }

    /** Runs on the main thread, as the name lookup that calls it may not. */
    public void setIsImage(boolean isImage) {
        MAIN.post(() -> imageBadge.setVisibility(isImage ? View.VISIBLE : View.GONE));
    }

    public void setFileExists(boolean exists) {
        MAIN.post(() -> {
            downloadButton.setVisibility(exists ? View.GONE : View.VISIBLE);
            openButton.setVisibility(exists ? View.VISIBLE : View.GONE);
        });
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
    @Override public boolean setVariable(int variableId, Object value) { return false; }
    @Override protected void executeBindings() { }
    @Override public void invalidateAll() { }
    @Override public boolean hasPendingBindings() { return false; }
}
