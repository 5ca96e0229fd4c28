/*
 * Picasso transformation that scales a picture down, keeping its aspect ratio, and leaves smaller
 * ones untouched.
 */
package util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/** Scales a loaded picture down so that its longer side is at most 1024 pixels. */
public class ImageTransformation implements Transformation {

    private static final int MAX_SIZE = 1024;

    @Override
    public Bitmap transform(Bitmap source) {
        int longer = Math.max(source.getWidth(), source.getHeight());
        // Returned unchanged, so no copy is made and nothing is recycled.
        if (longer <= MAX_SIZE) return source;
        float scale = (float) MAX_SIZE / longer;
        // For example, 3000×2000 scales by about 0.3413 to 1024×683.
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), true);
        // Only the replaced original is recycled.
        if (scaled != source) source.recycle();
        return scaled;
    }

    @Override
    public String key() {
        return "max" + MAX_SIZE;
    }
}
