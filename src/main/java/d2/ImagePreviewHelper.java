package d2;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ImageView;

import com.dalveno.rtm.R;
import com.squareup.picasso.Picasso;

import u9.ValidationUtils;

/** Shows a picture from a URL, or from a file on the device, full size in a dialog. */
public class ImagePreviewHelper {

    /** Shows a picture held in memory (one not uploaded yet) full size in a dialog. */
    public static AlertDialog show(Context context, android.graphics.Bitmap bitmap) {
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setImageBitmap(bitmap);
        return new AlertDialog.Builder(context).setView(image).setPositiveButton(R.string.common_ok, null).show();
    }

    public static AlertDialog show(Context context, String url) {
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        String fullUrl = ValidationUtils.getFullUrl(url);
        if (url != null && new java.io.File(url).isFile()) Picasso.get().load(new java.io.File(url)).into(image);
        else if (fullUrl != null) Picasso.get().load(fullUrl).placeholder(R.drawable.baseline_sync_problem_24).into(image);
        else image.setImageResource(R.drawable.baseline_sync_problem_24);
        return new AlertDialog.Builder(context).setView(image).setPositiveButton(R.string.common_ok, null).show();
    }
}
