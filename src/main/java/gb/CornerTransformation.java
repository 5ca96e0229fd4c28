/*
 * Draws the source into a new ARGB_8888 bitmap of the same size, as a rounded rectangle inset by
 * margin on every side. The rectangle is filled through a BitmapShader, so its pixels come from
 * the source. The key encodes all three settings, so Picasso's cache tells differently rounded
 * results apart.
 */
package gb;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** A Picasso transformation that rounds an image's corners. */
public class CornerTransformation implements Transformation {

    public enum CornerType {
        /**
         * The only corner type; cornerType changes only the key, never the drawing.
         */
        ALL
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public CornerTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // With width 100 and margin 4, the rectangle spans 4 to 96; pixels outside it stay
        // transparent.
        new Canvas(output).drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);
        // Picasso expects the source to be recycled when a new bitmap is returned; output is
        // always new here, so the source is always recycled.
        if (output != source) source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "corner(" + radius + "," + margin + "," + cornerType + ")";
    }
}
