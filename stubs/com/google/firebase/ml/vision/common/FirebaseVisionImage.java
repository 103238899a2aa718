// Stand-in for the Firebase ML Vision face detector (not served by the registries here).
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

/**
 * The image handed to the detector; the stand-in detector does not read its pixels.
 */
public class FirebaseVisionImage {
    private FirebaseVisionImage() {
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage();
    }

    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        return new FirebaseVisionImage();
    }
}
