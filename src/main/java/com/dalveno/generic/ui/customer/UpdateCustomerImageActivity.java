/*
 * Lets the user photograph a customer's shop and upload the photo as that customer's image. The
 * customer arrives as a serializable intent extra with its image cleared. A capture click writes a
 * camera photo to a temp file whose path is saved in ImagePathStore. On return the photo is
 * downsampled, scaled, turned upright, shown, and stored as Base64 in the customer. The update
 * click checks that an id and an image exist, sends only the id, image and type, and shows a
 * success dialog when the response carries a Long id.
 */
package com.dalveno.generic.ui.customer;

import exception.MissingDataException;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import androidx.exifinterface.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.rtm.R;

import d2.ImagePathStore;



import base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import utils.DateUtils;
import utils.StringUtils;

import request.CustomerImageUpdateRequest;

public class UpdateCustomerImageActivity extends BaseActivity implements ClaimResponseListener {
    private static String TAG = UpdateCustomerImageActivity.class.getName();
    /**
     * Path of the latest capture file. It is set in createImageFile and also persisted so
     * onActivityResult can read it back.
     */
    private String imagePath = "";
    private CustomerDTO customer;

    private ImageView shopImage;
    private ImageView captureImage;
    private Button updateLocationButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.update_customer_image_activity);
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // Without extras, customer stays null, and validation then refuses the update with the id
        // message.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            customer = (CustomerDTO) extras.getSerializable("CUSTOMER_DETAILS_KEY");
            if (customer == null) {
                customer = new CustomerDTO();
            }
            // Any image passed in by the caller is cleared, so an upload needs a new capture on
            // this screen.
            customer.setImage(null);
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        captureImage.setOnClickListener(this::onCaptureClick);
        updateLocationButton.setOnClickListener(this::onUpdateClick);
    }

    @Override
    public void onResult(ApiResult result) {
        // Only a Long payload counts as success. An ApiError or any other type ends in the catch,
        // which logs and shows nothing to the user.
        if (result == null) return;
        if (StringUtils.isEqual(result.getKey(),
                CustomerImageUpdateRequest.REQUEST_KEY)) {
            try {
                if (result.getData() instanceof ApiError)
                    throw new Exception();
                Long customerId = null;
                if (result.getData() instanceof Long)
                    customerId = (Long) result.getData();
                if (customerId == null)
                    throw new MissingDataException("Id");
                showSuccessDialog(R.string.dialog_title_success, R.string.customer_image_updated_successfully);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        shopImage = findViewById(R.id.iv_shop);
        captureImage = findViewById(R.id.iv_capture);
        updateLocationButton = findViewById(R.id.btn_update_location_image);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 901 is the request code dispatchCaptureIntent launches the camera with.
        if (requestCode == 901) {
            if (resultCode == RESULT_OK) {
                // The path is read back from ImagePathStore rather than taken from the field,
                // because the field is lost if the activity instance was recreated while the
                // camera was open.
                imagePath = ImagePathStore.getImagePath(this);
                Log.d(TAG, "Picture captured: " + imagePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Decodes at a quarter of each dimension to limit memory before scaling.
                options.inSampleSize = 4;
                Bitmap originalImage;
                originalImage = BitmapFactory.decodeFile(imagePath, options);
                if (originalImage == null) return;

                int targetWidth = 800;
                int width = originalImage.getWidth();
                int height = originalImage.getHeight();
                // Width is fixed at 800 and height keeps the aspect ratio, so a 1000x750 decode
                // becomes 800x600. The ratio is computed in double, since integer division would
                // give 800/1000 = 0.
                int targetHeight = (int) (height * ((double) targetWidth / width));
                Bitmap scaledImage = Bitmap.createScaledBitmap(originalImage, targetWidth, targetHeight, true);
                try {
                    ExifInterface exa = new ExifInterface(imagePath);
                    // The EXIF orientation is read from the file, because the decoded bitmap
                    // carries none. Rotation is applied after scaling, so a 90-degree turn of the
                    // 800x600 example ends up 600x800. If the read fails, the image is left
                    // unrotated.
                    int rotation = exa.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (rotation) {
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            scaledImage = rotateBitmap(scaledImage, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            scaledImage = rotateBitmap(scaledImage, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            scaledImage = rotateBitmap(scaledImage, 270);
                            break;
                        default:
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The JPEG bytes at quality 90 become the Base64 upload payload, while the preview
                // shows the bitmap itself.
                scaledImage.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                shopImage.setImageBitmap(scaledImage);
                if (customer != null) {
                    customer.setImage(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
                    customer.setImageType("JPEG");
                }
            } else {
                // When no photo was accepted, the temp file created before launching the camera is
                // removed.
                try {
                    File file = new File(ImagePathStore.getImagePath(this));
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        String timeStamp = DateUtils.getTimestamp();
        String imageFileName = "DalveNo_" + timeStamp;
        // Prefers the app's external files directory and falls back to internal storage.
        // createTempFile adds a unique part between prefix and suffix, so one capture never
        // overwrites another.
        File storageDir = isExternalStorageMounted() ? getExternalFilesDir(null) : getFilesDir();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        imagePath = image.getAbsolutePath();
        ImagePathStore.saveImagePath(this, imagePath);
        return image;
    }

    private void dispatchCaptureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing is launched when no app can handle image capture or when the file cannot be
        // created.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            if (photoFile != null) {
                Uri photoURI;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoURI = FileProvider.getUriForFile(this, "com.dalveno.rtm.provider", photoFile);
                } else {
                    photoURI = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 901);
            }
        }

    }

    private void startCapture() {
        dispatchCaptureIntent();

    }

    private void onUpdateRequested() {
        if (!validateCustomerImage()) return;
        updateCustomerImage();
    }

    /**
     * Returns true if external storage for photos is available
     */
    private boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state));
    }

    private void onCaptureClick(View view) {
        startCapture();
    }

    private void onUpdateClick(View view) {
        onUpdateRequested();
    }

    private void updateCustomerImage() {
        // A fresh DTO carries only the id, image and image type, so no other customer fields are
        // sent.
        CustomerDTO request = new CustomerDTO();
        request.setId(customer.getId());
        request.setImageType(customer.getImageType());
        request.setImage(customer.getImage());
        CustomerImageUpdateRequest imageUpdateRequest = new CustomerImageUpdateRequest(this, this);
        imageUpdateRequest.updateImage(request);
    }


    /**
     * Returns a new filtered bitmap rotated by angle degrees. For 90 or 270 degrees, the result's
     * width and height are swapped.
     */
    private Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private boolean validateCustomerImage() {
        // Checks run in order and stop at the first failure, so only one message is shown.
        if (customer == null || customer.getId() == null) {
            showMessage(R.string.customer_validation_id);
            return false;
        }
        if (StringUtils.isEmpty(customer.getImage())) {
            showMessage(R.string.customer_validation_image);
            return false;
        }
        return true;
    }
}
