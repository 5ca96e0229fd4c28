package helper;

import android.graphics.Bitmap;

/** What an ImagePicker reports: the picked image's type, uri and file path, then the picture itself. */
public interface ImagePickerListener {

    void onImageSelected(String type, String uri, String absolutePath);

    void onBitmapSelected(Bitmap bitmap);
}
