package com.evnefen.facedetectionsdk;

/**
 * Marker type; FaceResultHandler casts it to FaceEventListener.
 */
public interface CameraEventHandler {
}
