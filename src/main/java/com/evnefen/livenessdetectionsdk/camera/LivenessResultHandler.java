/*
 * Receives the liveness outcome from the camera fragment and finishes the run. A result without a
 * bitmap goes straight to DetectionActivity.onLivenessResponse. With a bitmap, a progress spinner
 * is shown, the image is scaled to fit 1000x1000, and Firebase ML face detection runs on it; the
 * success and failure listeners work with a FaceCropHelper in Count mode. Before that branch, the
 * shared FaceDetectionContext gets a FaceEventListener built from this handler, the response and
 * the bitmap, and this handler becomes its listener.
 */
package com.evnefen.livenessdetectionsdk.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.View;

import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;
import com.evnefen.facedetectionsdk.CameraEventHandler;
import com.evnefen.facedetectionsdk.DetectionErrorListener;
import com.evnefen.facedetectionsdk.DetectionMode;
import com.evnefen.facedetectionsdk.DetectorFailureListener;
import com.evnefen.facedetectionsdk.FaceCropHelper;
import com.evnefen.facedetectionsdk.FaceDetectionContext;
import com.evnefen.facedetectionsdk.FaceDetectionSuccessListener;
import com.evnefen.facedetectionsdk.FaceResultHandler;
import com.evnefen.livenessdetectionsdk.EvnefenLivenessDetection;
import com.evnefen.livenessdetectionsdk.livenessdetection.LivenessCallback;
import com.evnefen.livenessdetectionsdk.models.OzLivenessResponseModel;
import com.evnefen.livenessdetectionsdk.ui.DetectionOverlay;

import java.util.ArrayList;

public class LivenessResultHandler implements LivenessCallback, DetectionErrorListener {
    public final CameraFragment fragment;
    public final DetectionActivity activity;

    public LivenessResultHandler(CameraFragment fragment, DetectionActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    public void onLivenessResult(OzLivenessResponseModel response, Bitmap bitmap,  ArrayList<Uri> uris) {
        Context context = fragment.getActivity().getApplicationContext();
        // Created once with the application context and reused afterwards. The listeners set below
        // replace those of any earlier run.
        if (FaceDetectionContext.instance == null) {
            FaceDetectionContext.instance = new FaceDetectionContext(context);
        }
        FaceDetectionContext ctx = FaceDetectionContext.instance;
        DetectionOverlay overlay = fragment.overlay;

        overlay.progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        // The spinner is tinted white and stays visible while detection runs; onLivenessFailure
        // hides it.
        overlay.progressBar.setVisibility(View.VISIBLE);
        CameraEventHandler cameraListener = new FaceEventListener(this, response, bitmap);
        ctx.cameraListener = cameraListener;
        ctx.listener = this;
        if (bitmap == null) {
            activity.onLivenessResponse(response, bitmap);
        } else {
            FaceCropHelper cropHelper = new FaceCropHelper(ctx);
            cropHelper.mode = DetectionMode.Count;
            cropHelper.resultHandler = new FaceResultHandler(ctx);

            // fit the image into 1000x1000 while keeping its aspect ratio
            int width = 1000;
            int height = 1000;
            float aspectRatio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
            // For example, 1920x1080 gives a ratio of 1.778 and 1000x562, 1080x1920 gives 0.5625
            // and 562x1000, and a square gives 1000x1000. Smaller images are scaled up.
            if(aspectRatio > 1) {
                height = (int) (width / aspectRatio);
            } else {
                width = (int) (height * aspectRatio);
            }

            Bitmap final_bitmap = Bitmap.createScaledBitmap(bitmap,width, height,true);
            // FAST mode with otherwise default options. The same options, the scaled bitmap and
            // the original bitmap all go to the success listener.
            FirebaseVisionFaceDetectorOptions options =
                    new FirebaseVisionFaceDetectorOptions.Builder()
                            .setPerformanceMode(FirebaseVisionFaceDetectorOptions.FAST)
                            .build();
            FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(final_bitmap);
            FirebaseVisionFaceDetector detector = FirebaseVision.getInstance().getVisionFaceDetector(options);
            // Detection is asynchronous, so this method returns before either listener runs.
            detector.detectInImage(image)
                    .addOnSuccessListener(new FaceDetectionSuccessListener(cropHelper,
                            final_bitmap,
                            options,
                            bitmap))
                    .addOnFailureListener(new DetectorFailureListener(cropHelper));
        }

    }

    /**
     * A failed liveness or face check ends the run: the listener is told and the screen closes. A
     * screen that is already closing has answered, as in DetectionActivity.onLivenessResponse.
     */
    public void onLivenessFailure(String errorMessage) {
        if (activity.isFinishing()) return;
        // Hides the spinner shown by onLivenessResult before the listener is told.
        fragment.overlay.hideProgress();
        EvnefenLivenessDetection.getInstance(activity).getListener().onFailure(errorMessage);
        activity.finish();
    }
}
