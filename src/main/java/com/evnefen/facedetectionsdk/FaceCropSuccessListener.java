package com.evnefen.facedetectionsdk;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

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
        // The first-pass face is the rotated image's face under the point where its centre lands
        // after the rotation; the rotated image starts at the rotated corners' top left. Without
        // such a face, its first-pass box is cut from the unrotated image.
        FirebaseVisionFace firstPass = (FirebaseVisionFace) faces.get(index);
        Matrix matrix = new Matrix();
        matrix.postRotate(firstPass.getHeadEulerAngleZ());
        RectF rotated = new RectF(0, 0, listener.image.getWidth(), listener.image.getHeight());
        matrix.mapRect(rotated);
        float[] centre = {firstPass.getBoundingBox().exactCenterX(), firstPass.getBoundingBox().exactCenterY()};
        matrix.mapPoints(centre);
        Bitmap source = listener.image;
        Rect borders = firstPass.getBoundingBox();
        for (Object found : (List) o) {
            Rect box = ((FirebaseVisionFace) found).getBoundingBox();
            if (box.contains((int) (centre[0] - rotated.left), (int) (centre[1] - rotated.top))) {
                source = image;
                borders = box;
            }
        }

        if (borders != null) {
            Bitmap fc;

            try {
                // If the expanded crop still throws, the unexpanded bounding box is used instead.
                Rect expanded = listener.helper.expandRect(borders, new Point(source.getWidth(), source.getHeight()));
                fc = Bitmap.createBitmap(source, expanded.left, expanded.top, Math.abs(expanded.width()), expanded.height());
            } catch (Exception e) {
                fc = Bitmap.createBitmap(source, borders.left, borders.top, Math.abs(borders.width()), borders.height());
                e.printStackTrace();
            }

            faceCrops.add(new FaceCrop(listener.originalImage, fc));

            // The per-face detections may finish in any order: the callback that adds the last
            // crop hands the list on; the others just add to it.
            if (faceCrops.size() == faces.size())
                ((FaceResultHandler) listener.helper.resultHandler).handleResults(faceCrops);
        }
    }
}
