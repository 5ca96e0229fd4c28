package model;

/** A picture chosen for upload: where it lies until the server has it. */
public class ImageUpload {

    private String path;

    public void setPath(String path) {
        this.path = path;
    }

    /** The picture's location: its file on the device. */
    public String getUrl() {
        return path;
    }
}
