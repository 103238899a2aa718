package com.evnefen.facedetectionsdk;

import com.evnefen.livenessdetectionsdk.camera.CameraController$FaceEventListener;
import com.evnefen.livenessdetectionsdk.ui.DetectionOverlay;

import java.util.ArrayList;

/**
 * Exactly one face completes capture; any other count resets the overlay instead.
 */
public class FaceResultHandler implements FaceResultCallback {

    public final FaceDetectionContext context;

    public FaceResultHandler(FaceDetectionContext context) {
        this.context = context;
    }

    public void handleResults(ArrayList<FaceCrop> faceCrops) {
        // Throws ClassCastException unless cameraListener is a CameraController$FaceEventListener.
        CameraController$FaceEventListener secondListener = (CameraController$FaceEventListener)context.cameraListener;

        // Zero faces also take the default branch and show the multiple-face message.
        switch (faceCrops.size()) {
            case 1:
                ((CameraController$FaceEventListener)secondListener).this$0.fragment.overlay.hideProgress();
                ((CameraController$FaceEventListener)secondListener).this$0.activity.onLivenessResponse(((CameraController$FaceEventListener)secondListener).val$a, ((CameraController$FaceEventListener)secondListener).val$b);
                break;
            default:
                ((CameraController$FaceEventListener)secondListener).this$0.fragment.overlay.hideProgress();
                ((CameraController$FaceEventListener)secondListener).this$0.fragment.overlay.enableTextUpdates();
                DetectionOverlay overlay = ((CameraController$FaceEventListener)secondListener).this$0.fragment.overlay;
                // The message is only written while the overlay is active.
                if (overlay.textEnabled)
                    overlay.scanTextView.setText("More than one face detected");
                break;
        }
    }
}
