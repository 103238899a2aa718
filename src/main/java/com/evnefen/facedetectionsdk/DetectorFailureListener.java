/*
 * Passes a detector failure's message to the context's DetectionErrorListener, reached through the
 * helper's result handler cast to FaceResultHandler.
 */
package com.evnefen.facedetectionsdk;

import com.google.android.gms.tasks.OnFailureListener;

public class DetectorFailureListener implements OnFailureListener {

    public final FaceCropHelper helper;

    public DetectorFailureListener(FaceCropHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onFailure(Exception e) {
        DetectionErrorListener errorListener = ((FaceResultHandler) helper.resultHandler).context.listener;
        errorListener.onLivenessFailure(e.getMessage());
    }
}
