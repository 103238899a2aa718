package com.evnefen.livenessdetectionsdk.livenessdetection;

import com.evnefen.livenessdetectionsdk.handlers.LivenessApi;

/**
 * Passes the detection listener to the liveness API call started for passive liveness.
 */
public class ResultListenerAdapter implements LivenessApi.ApiCallback {
    public final FaceDetectionListener detectionListener;

    public ResultListenerAdapter(FaceDetectionListener detectionListener) {
        this.detectionListener = detectionListener;
    }
}
