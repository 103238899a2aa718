/*
 * Runs a face comparison off the main thread. doInBackground crops the first detected face out of
 * each of the two bitmaps. It then authenticates with the licence, posts both crops to the
 * comparison call and attaches the originals and crops to the returned model. Any exception in
 * that chain yields a null result and keeps its message in errorMessage. onPostExecute, on the
 * main thread, either stores the model in EvnefenFacialComparison.model and passes it to the
 * listener, or passes errorMessage to onFailure.
 */
package com.evnefen.livenessdetectionsdk.handlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;
import com.evnefen.facedetectionsdk.FaceCropHelper;
import com.evnefen.livenessdetectionsdk.EvnefenFacialComparison;
import com.evnefen.livenessdetectionsdk.models.FaceCompareModel;
import com.evnefen.livenessdetectionsdk.models.OzAuthResponseModel;

import java.util.List;

/**
 * Compares the faces of two images through the remote API and hands the model to
 * EvnefenFacialComparison's listener, or the failure's message to its onFailure.
 */
public class FaceCompareTask extends AsyncTask {
    public Context context;
    public String license;
    /**
     * The default text is replaced by the exception's message on failure. An exception without a
     * message leaves null here.
     */
    public String errorMessage = "Failed to compare faces.";

    public FaceCompareTask(Context context, String license) {
        this.context = context;
        this.license = license;
    }

    /**
     * @param params - [firstImage, secondImage]
     * @return the filled FaceCompareModel, or null on failure
     */
    @Override
    public Object doInBackground(Object[] params) {
        // params must itself be a Bitmap[] array, so the caller passes one array rather than
        // separate bitmaps. Only entries 0 and 1 are used.
        Bitmap[] images = (Bitmap[]) params;
        try {
            // Each image must contain a face. The first image is cropped before the second, so a
            // faceless first image is reported before the second is examined, and authentication
            // never happens.
            Bitmap firstFace = cropFace(images[0], "first");
            Bitmap secondFace = cropFace(images[1], "second");

            LivenessApi api = new LivenessApi(context);
            OzAuthResponseModel auth = api.authenticate(license);
            FaceCompareModel model = api.compareFaces(auth.AuthToken, firstFace, secondFace);
            // compareFaces fills only the scores and the message, so the four bitmaps are attached
            // here for the listener.
            model.firstOriginalImage = images[0];
            model.secondOriginalImage = images[1];
            model.firstCroppedImage = firstFace;
            model.secondCroppedImage = secondFace;
            return model;
        } catch (Exception e) {
            errorMessage = e.getMessage();
        }
        return null;
    }

    /**
     * The face detector's first face, expanded as FaceCropHelper does, cut from the image.
     */
    public final Bitmap cropFace(Bitmap image, String name) throws Exception {
        FirebaseVisionFaceDetectorOptions options = new FirebaseVisionFaceDetectorOptions.Builder()
                .setPerformanceMode(FirebaseVisionFaceDetectorOptions.FAST)
                .build();
        // Tasks.await blocks this background thread until detection completes. It cannot be used
        // on the main thread.
        List<FirebaseVisionFace> faces = Tasks.await(FirebaseVision.getInstance().getVisionFaceDetector(options)
                .detectInImage(FirebaseVisionImage.fromBitmap(image)));
        if (faces.isEmpty()) {
            throw new Exception("No face found in the " + name + " image.");
        }
        // Only the first detected face is used. Its bounding box is expanded by FaceCropHelper,
        // which is given the image size as a Point of width and height.
        Rect rect = new FaceCropHelper(context).expandRect(faces.get(0).getBoundingBox(), new Point(image.getWidth(), image.getHeight()));
        // createBitmap throws if the rectangle runs past the image edges. That exception also
        // lands in doInBackground's catch and becomes errorMessage.
        return Bitmap.createBitmap(image, rect.left, rect.top, rect.width(), rect.height());
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);

        // Null is the only failure signal, so any model returned from doInBackground goes to
        // onFaceCompared.
        if (result != null) {
            EvnefenFacialComparison.model = (FaceCompareModel) result;
            EvnefenFacialComparison.listener.onFaceCompared(EvnefenFacialComparison.model);
        } else {
            EvnefenFacialComparison.listener.onFailure(errorMessage);
        }
    }
}
