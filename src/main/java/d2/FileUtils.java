package d2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

/** File names and types. */
public class FileUtils {

    /** The display name of a content Uri, or the last path segment of any other Uri. */
    public static String getFileName(Context context, Uri uri) {
        if (uri == null) return null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (column >= 0) return cursor.getString(column);
                }
            } catch (Exception ignored) {
                // fall back to the path
            }
        }
        return uri.getLastPathSegment();
    }

    /** The MIME type that the name's extension stands for, or null. */
    public static String getMimeType(String fileName) {
        if (fileName == null || fileName.lastIndexOf('.') < 0) return null;
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
