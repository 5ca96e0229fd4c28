package d2;

import android.content.Context;

/** Opens a product or survey picture full size (the preview dialog of ImagePreviewHelper). */
public class ProductExpandableAdapter {

    public static void showImage(Context context, String url) {
        ImagePreviewHelper.show(context, url);
    }
}
