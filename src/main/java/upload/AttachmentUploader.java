package upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dalveno.rtm.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import api.ApiError;
import api.ApiResult;
import api.AttachmentApi;
import api.ClaimResponseListener;
import base.BasePresenter;
import enums.UploadTarget;
import exception.MissingDataException;
import helper.ApiClientProvider;

/**
 * Uploads a picture file as an attachment of a target (a visit, a return...). With compression on,
 * the picture is sent as a JPEG whose quality is lowered in steps of 10 until it fits maxKb
 * kilobytes or the quality reaches minQuality. The listener gets ApiResult(the attachment id |
 * ApiError, KEY).
 */
public class AttachmentUploader extends BasePresenter {

    public static final Integer KEY = AttachmentUploader.class.getName().hashCode();

    private UploadTarget target;
    private boolean compress;
    private int maxKb = Integer.MAX_VALUE;
    private int minQuality = 100;
    private boolean showProgress = true;

    public AttachmentUploader(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public AttachmentUploader setTarget(UploadTarget target) {
        this.target = target;
        return this;
    }

    public AttachmentUploader setCompress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public AttachmentUploader setImageSize(int maxKb, int minQuality) {
        this.maxKb = maxKb;
        this.minQuality = minQuality;
        return this;
    }

    /** Whether a progress dialog shows while the upload runs (it does unless turned off). */
    public AttachmentUploader setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    /** Uploads a picture held in memory, as a JPEG made to fit the image size. */
    public void start(Bitmap bitmap) {
        if (bitmap == null) {
            listener.onResult(new ApiResult(new ApiError(), KEY));
            return;
        }
        send("IMG_" + utils.DateUtils.getTimestamp() + ".jpg", "image/jpeg", compress(bitmap));
    }

    public void upload(String path) {
        byte[] bytes;
        try {
            bytes = read(path);
        } catch (Exception e) {
            showErrorDialog(R.string.dialog_title_error, e.getMessage());
            listener.onResult(new ApiResult(new ApiError(), KEY));
            return;
        }
        send(new File(path).getName(), compress ? "image/jpeg" : null, bytes);
    }

    private void send(String fileName, String mimeType, byte[] bytes) {
        Map<String, Object> file = new HashMap<>();
        file.put("target", target == null ? null : target.name());
        file.put("fileName", fileName);
        file.put("mimeType", mimeType);
        file.put("data", Base64.encodeToString(bytes, Base64.NO_WRAP));
        send(ApiClientProvider.get(context).create(AttachmentApi.class).upload(file), KEY, showProgress, body -> required(body.getData()).getId());
    }

    private byte[] read(String path) throws Exception {
        if (path == null || !new File(path).exists()) throw new MissingDataException(context, "File");
        if (!compress) return Files.readAllBytes(new File(path).toPath());
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) throw new MissingDataException(context, "Image");
        return compress(bitmap);
    }

    /** The picture as a JPEG, its quality lowered in steps of 10 until it fits maxKb or reaches minQuality. */
    private byte[] compress(Bitmap bitmap) {
        byte[] bytes;
        int quality = 90;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            quality -= 10;
        } while (bytes.length > maxKb * 1024L && quality >= minQuality);
        return bytes;
    }
}
