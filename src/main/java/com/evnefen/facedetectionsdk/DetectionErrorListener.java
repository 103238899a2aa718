package com.evnefen.facedetectionsdk;

/**
 * Marker type with no methods, held in FaceDetectionContext.listener.
 */
public interface DetectionErrorListener {
}
