/*
 * Reports a failed second-pass detection, which FaceDetectionSuccessListener starts, to the
 * context's DetectionErrorListener along with the exception's message.
 */
package com.evnefen.facedetectionsdk;

import com.google.android.gms.tasks.OnFailureListener;

public class DetectionFailureListener implements OnFailureListener {

    public final FaceDetectionSuccessListener listener;

    public DetectionFailureListener(FaceDetectionSuccessListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Exception e) {
        DetectionErrorListener errorListener = ((FaceResultHandler) listener.helper.resultHandler).context.listener;
        errorListener.onLivenessFailure(e.getMessage());
    }
}
