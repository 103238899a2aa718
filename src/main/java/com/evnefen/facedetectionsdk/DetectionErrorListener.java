package com.evnefen.facedetectionsdk;

/**
 * Told when a face detection of the selfie fails or finds no face; held in
 * FaceDetectionContext.listener.
 */
public interface DetectionErrorListener {
    void onLivenessFailure(String errorMessage);
}
