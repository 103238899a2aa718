package com.evnefen.facedetectionsdk;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;

import java.util.ArrayList;
import java.util.List;

/**
 * Crops one face from a re-detected, rotated image and adds it to a list shared by all faces of
 * the first pass.
 */
public class FaceCropSuccessListener implements OnSuccessListener {

    public final List faces;
    public final FaceDetectionSuccessListener listener;
    public final int index;
    public final Bitmap image;
    public final ArrayList faceCrops;

    public FaceCropSuccessListener(FaceDetectionSuccessListener listener, int index, Bitmap image, ArrayList faceCrops, List faces) {
        this.listener = listener;
        this.index = index;
        this.image = image;
        this.faceCrops = faceCrops;
        this.faces = faces;
    }

    @Override
    public void onSuccess(Object o) {
        // The face is taken by its first-pass index, so the rotated image must yield at least
        // index+1 faces or get throws.
        Rect borders = ((FirebaseVisionFace)((List) o).get(index)).getBoundingBox();

        if (borders != null) {
            Bitmap fc;

            try {
                // If the expanded crop still throws, the unexpanded bounding box is used instead.
                Rect expanded = listener.helper.expandRect(borders, new Point(image.getWidth(), image.getHeight()));
                fc = Bitmap.createBitmap(image, expanded.left, expanded.top, Math.abs(expanded.width()), expanded.height());
            } catch (Exception e) {
                fc = Bitmap.createBitmap(image, borders.left, borders.top, Math.abs(borders.width()), borders.height());
                e.printStackTrace();
            }

            faceCrops.add(new FaceCrop(listener.secondImage, fc));

            // Only the callback for the last first-pass index hands the list on; the others just
            // add to it.
            if (index == faces.size() - 1)
                ((FaceResultHandler) listener.helper.resultHandler).handleResults(faceCrops);
        }
    }
}
