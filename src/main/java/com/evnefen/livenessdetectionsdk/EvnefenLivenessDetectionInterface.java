package com.evnefen.livenessdetectionsdk;

import com.evnefen.livenessdetectionsdk.models.FaceDetectionModel;

/**
 * Callback for a liveness run: the detection model on success, or a failure message.
 */
public interface EvnefenLivenessDetectionInterface {
    void onLivenessDetected(FaceDetectionModel model);
    void onFailure(String message);
}
