/*
 * Created once for each face found, from a source image and that face's bitmap.
 */
package com.evnefen.facedetectionsdk;

import android.graphics.Bitmap;

public class FaceCrop {
    public FaceCrop(Bitmap originalImage, Bitmap face) {
    }
}
