/*
 * Renders text as a QR code bitmap. zxing encodes the text into a matrix at the requested size,
 * and each matrix cell becomes one ARGB pixel. Encoding failures reach the caller as a
 * WriterException.
 */
package helper;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** Draws a QR code of a text (zxing) into a bitmap of the given size. */
public class QrCodeGenerator {

    public static Bitmap generate(String text, int width, int height) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Set cells become black and clear cells white, so a 300x300 request makes 90,000
                // setPixel calls.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
