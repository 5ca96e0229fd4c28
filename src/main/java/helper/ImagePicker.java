package helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

import utils.DateUtils;

/**
 * Takes a photo with the camera app for a fragment: show() starts the camera (request code
 * CAMERA_REQUEST) writing to a new file; the fragment hands the result to onCameraResult, which
 * tells the listener the file and the picture.
 */
public class ImagePicker {

    public static final int CAMERA_REQUEST = 901;

    private final Context context;
    private final Fragment fragment;
    private final ImagePickerListener listener;
    private File photo;
    private Uri photoUri;

    public ImagePicker(Context context, Fragment fragment, ImagePickerListener listener) {
        this.context = context;
        this.fragment = fragment;
        this.listener = listener;
    }

    public void show() {
        File dir = new File(context.getCacheDir(), "images");
        if (!dir.exists() && !dir.mkdirs()) return;
        photo = new File(dir, "IMG_" + DateUtils.getTimestamp() + ".jpg");
        photoUri = FileProvider.getUriForFile(context, "com.dalveno.rtm.provider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, CAMERA_REQUEST);
    }

    /** The camera has written the photo: tells the listener, unless no picture is there. */
    public void onCameraResult() {
        if (photo == null || !photo.exists() || photo.length() == 0) return;
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
        if (bitmap == null) return;
        listener.onImageSelected("image/jpeg", photoUri.toString(), photo.getAbsolutePath());
        listener.onBitmapSelected(bitmap);
    }
}
