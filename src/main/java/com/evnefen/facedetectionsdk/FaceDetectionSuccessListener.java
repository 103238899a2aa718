/*
 * Handles the first face-detection pass over an image. When no face is found it reports "No face
 * detected". In Crop mode, each face's roll is undone by rotating the whole image and running a
 * second detection, whose callbacks build the crops. In Count mode, one placeholder crop per face
 * goes straight to the result handler. Both paths end in FaceResultHandler.handleResults, which
 * branches on how many crops it receives.
 */
package com.evnefen.facedetectionsdk;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectionSuccessListener implements OnSuccessListener {

    public final FaceCropHelper helper;
    public final Bitmap image;
    public final FirebaseVisionFaceDetectorOptions options;
    public final Bitmap originalImage;

    public FaceDetectionSuccessListener(FaceCropHelper helper, Bitmap image, FirebaseVisionFaceDetectorOptions options, Bitmap originalImage) {
        this.helper = helper;
        this.image = image;
        this.options = options;
        this.originalImage = originalImage;
    }

    @Override
    public void onSuccess(Object o) {
        List faces = (List) o;

        if(faces.size() < 1) {
            DetectionErrorListener errorListener = ((FaceResultHandler) helper.resultHandler).context.listener;
            errorListener.onLivenessFailure("No face detected");
            return;
        }

        // Every second-pass callback in Crop mode shares this list, and the callback that brings
        // its size up to the face count passes it on.
        ArrayList<FaceCrop> faceCrops = new ArrayList<>();

        switch (helper.mode) {
            case Crop:
                for(int i = 0; i < faces.size(); i++) {
                    FirebaseVisionFace face = (FirebaseVisionFace) faces.get(i);
                    float degrees = face.getHeadEulerAngleZ();
                    Matrix matrix = new Matrix();
                    // Rotating by the face's Z Euler angle tilts the whole image around that face,
                    // and createBitmap with a rotation matrix enlarges the bitmap to the rotated
                    // bounds.
                    matrix.postRotate(degrees);
                    Bitmap rotatedImg = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);

                    FirebaseVisionImage firebaseImg = FirebaseVisionImage.fromBitmap(rotatedImg);
                    FirebaseVisionFaceDetector detector = FirebaseVision.getInstance().getVisionFaceDetector(options);

                    // Each face gets its own detector task, so the callbacks may arrive in any
                    // order.
                    detector.detectInImage(firebaseImg)
                            .addOnSuccessListener(new FaceCropSuccessListener(this, i, rotatedImg, faceCrops, faces))
                            .addOnFailureListener(new DetectionFailureListener(this));
                }
                break;

            case Count:
                // The loop runs from 1 to the face count, so it adds exactly faces.size() crops;
                // for example, three faces give three entries.
                for (int i = 1; i <= faces.size(); i++)
                    faceCrops.add(new FaceCrop(originalImage, originalImage));
                ((FaceResultHandler) helper.resultHandler).handleResults(faceCrops);
                break;
        }
    }
}
