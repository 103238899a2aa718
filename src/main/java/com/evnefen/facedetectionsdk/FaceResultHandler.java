/*
 * Turns the crop list into a UI outcome through the FaceEventListener stored in the context.
 * Exactly one crop hides the progress indicator and passes the listener's response and selfie to
 * the activity. Any other count hides the progress indicator, enables text updates and shows a
 * message that more than one face was detected.
 */
package com.evnefen.facedetectionsdk;

import com.evnefen.livenessdetectionsdk.camera.FaceEventListener;
import com.evnefen.livenessdetectionsdk.ui.DetectionOverlay;

import java.util.ArrayList;

public class FaceResultHandler implements FaceResultCallback {

    public final FaceDetectionContext context;

    public FaceResultHandler(FaceDetectionContext context) {
        this.context = context;
    }

    public void handleResults(ArrayList<FaceCrop> faceCrops) {
        // Throws ClassCastException unless cameraListener is a FaceEventListener.
        FaceEventListener eventListener = (FaceEventListener) context.cameraListener;

        // Every size other than one, including zero, takes the default branch.
        switch (faceCrops.size()) {
            case 1:
                eventListener.resultHandler.fragment.overlay.hideProgress();
                eventListener.resultHandler.activity.onLivenessResponse(eventListener.response, eventListener.selfie);
                break;
            default:
                eventListener.resultHandler.fragment.overlay.hideProgress();
                eventListener.resultHandler.fragment.overlay.enableTextUpdates();
                DetectionOverlay overlay = eventListener.resultHandler.fragment.overlay;
                if (overlay.textEnabled)
                    overlay.scanTextView.setText("More than one face detected");
                break;
        }
    }
}
