/*
 * Checks that Watermarker.applyWatermark returns a new bitmap of the same size with a faint logo
 * drawn over it, and that the input is left unchanged.
 */
package com.evnefen.livenessdetectionsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkerTest {
    @Test
    public void logoIsTiledFaintlyOverANewImageOfTheSameSize() {
        Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // A black input makes any red value above zero in the output a mark added by the
        // watermark.
        image.eraseColor(Color.BLACK);

        Bitmap marked = new Watermarker(RuntimeEnvironment.getApplication()).applyWatermark(image);

        assertNotSame(image, marked);
        assertEquals(400, marked.getWidth());
        assertEquals(300, marked.getHeight());
        int brightest = 0;
        int markedPixels = 0;
        // Samples every second pixel on both axes, which is 200 by 150 = 30000 samples.
        for (int y = 0; y < 300; y += 2) {
            for (int x = 0; x < 400; x += 2) {
                int red = Color.red(marked.getPixel(x, y));
                brightest = Math.max(brightest, red);
                markedPixels += red > 0 ? 1 : 0;
                // The input stays black, so the watermark was drawn onto a separate bitmap.
                assertEquals(Color.BLACK, image.getPixel(x, y));
            }
        }
        // More than 1000 samples must be brightened, but none may reach red 128.
        assertTrue("logo not drawn", markedPixels > 1000);
        assertTrue("logo not faint: " + brightest, brightest < 128);
    }
}
