/*
 * Passes the context and resource id straight to ContextCompat.getDrawable, which resolves the
 * drawable against that context's theme.
 */
package drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Reads drawables from the app's resources. */
public class DrawableHelper {

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
