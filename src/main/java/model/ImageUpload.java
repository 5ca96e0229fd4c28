package model;

import android.graphics.Bitmap;

/**
 * A picture chosen for upload: where it lies until the server has it, what it is, and the
 * attachment id the server gave it once uploaded.
 */
public class ImageUpload {

    private String path;
    private Bitmap bitmap;
    private String name;
    private String mimeType;
    private Long attachmentId;
    private String fileName;

    public void setPath(String path) {
        this.path = path;
    }

    /** The picture's location: its file on the device. */
    public String getFilePath() {
        return path;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Long getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(Long attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
