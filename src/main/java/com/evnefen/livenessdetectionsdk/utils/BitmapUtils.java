/*
 * Resizes a Bitmap to fit a bound and encodes one as PNG bytes.
 */
package com.evnefen.livenessdetectionsdk.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    public static Bitmap scaleToFit(Bitmap srcImage, int maxWidth) {
        int newWidth;
        int newHeight;
        // maxWidth bounds the longer side: 1200x800 (ratio 1.5) at 600 gives 600x400, while
        // 800x1200 gives 400x600.
        float ratio = (float) srcImage.getWidth() / (float) srcImage.getHeight();
        if (ratio > 1) {
            newWidth = maxWidth;
            newHeight = (int) (maxWidth / ratio);
        } else {
            newHeight = maxWidth;
            newWidth = (int) (maxWidth * ratio);
        }
        return Bitmap.createScaledBitmap(srcImage, newWidth, newHeight, true);

    }

    public static byte[] toPngBytes(final Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] newPngImage = stream.toByteArray();
        // The input is recycled after encoding, so callers must not draw or reuse it.
        bitmap.recycle();
        return newPngImage;
    }
}
