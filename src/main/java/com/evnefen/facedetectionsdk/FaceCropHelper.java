/*
 * Holds the detection mode and the result callback that the detection listeners read, and widens
 * face boxes before they are cropped.
 */
package com.evnefen.facedetectionsdk;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

public class FaceCropHelper {

    public DetectionMode mode;
    public FaceResultCallback resultHandler;

    public FaceCropHelper(Context context) { }

    // Grows the box by 40 px on each side, clamped to the image bounds.
    public final Rect expandRect(Rect bounds, Point imageMaxDimensions) {
        Rect returnRect = new Rect();
        // For example, a left edge of 25 minus 40 gives -15, which is clamped to 0.
        returnRect.left = (bounds.left - 40) < 0 ? 0 : bounds.left - 40;
        returnRect.top = (bounds.top - 40) < 0 ? 0 : bounds.top - 40;
        // For example, a right edge of 980 in a 1000-wide image gives 1020, which is at least
        // 1000, so the right edge becomes 1000.
        returnRect.right = (bounds.right + 40) >= imageMaxDimensions.x ? imageMaxDimensions.x : bounds.right + 40;
        returnRect.bottom = (bounds.bottom + 40) >= imageMaxDimensions.y ? imageMaxDimensions.y : bounds.bottom + 40;
        return returnRect;
    }
}
