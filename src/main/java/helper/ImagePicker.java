package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import utils.DateUtils;

/**
 * Takes a photo with the camera app for a fragment or an activity: show() starts the camera
 * (request code CAMERA_REQUEST) writing to a new file; the caller hands the result to
 * onCameraResult, which tells the listener the file and the picture. openGallery() picks a picture
 * from the gallery instead (GALLERY_REQUEST); onGalleryResult copies it to a file and tells the
 * listener the same way.
 */
public class ImagePicker {

    public static final int CAMERA_REQUEST = 901;
    public static final int GALLERY_REQUEST = 902;

    private final Context context;
    private final Fragment fragment;
    private final Activity activity;
    private final ImagePickerListener listener;
    private File photo;
    private Uri photoUri;
    private Bitmap bitmap;
    private String fileName;

    public ImagePicker(Context context, Fragment fragment, ImagePickerListener listener) {
        this.context = context;
        this.fragment = fragment;
        this.activity = null;
        this.listener = listener;
    }

    public ImagePicker(Activity activity, ImagePickerListener listener) {
        this.context = activity;
        this.fragment = null;
        this.activity = activity;
        this.listener = listener;
    }

    private void start(Intent intent, int requestCode) {
        if (fragment != null) fragment.startActivityForResult(intent, requestCode);
        else activity.startActivityForResult(intent, requestCode);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        start(intent, GALLERY_REQUEST);
    }

    /** The gallery's picture: copied to a new file, then told to the listener as a photo is. */
    public void onGalleryResult(Intent data) {
        Uri uri = data == null ? null : data.getData();
        File dir = new File(context.getCacheDir(), "images");
        if (uri == null || !dir.exists() && !dir.mkdirs()) return;
        File picked = new File(dir, "IMG_" + DateUtils.getTimestamp() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(picked)) {
            if (in == null) return;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            return;
        }
        bitmap = BitmapFactory.decodeFile(picked.getAbsolutePath());
        if (bitmap == null) return;
        fileName = picked.getName();
        listener.onImageSelected("image/jpeg", uri.toString(), picked.getAbsolutePath());
        listener.onBitmapSelected(bitmap);
    }

    /** The file name of the last picture handed to the listener, or null. */
    public String getFileName() {
        return fileName;
    }

    /** The last picture handed to the listener, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void show() {
        File dir = new File(context.getCacheDir(), "images");
        if (!dir.exists() && !dir.mkdirs()) return;
        photo = new File(dir, "IMG_" + DateUtils.getTimestamp() + ".jpg");
        photoUri = FileProvider.getUriForFile(context, "com.dalveno.rtm.provider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, CAMERA_REQUEST);
    }

    /** The camera has written the photo: tells the listener, unless no picture is there. */
    public void onCameraResult() {
        if (photo == null || !photo.exists() || photo.length() == 0) return;
        bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
        if (bitmap == null) return;
        fileName = photo.getName();
        listener.onImageSelected("image/jpeg", photoUri.toString(), photo.getAbsolutePath());
        listener.onBitmapSelected(bitmap);
    }

    /** The picture stored in the file, or null when there is none. */
    public static Bitmap loadBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
