package com.evnefen.facedetectionsdk;

/**
 * Marker type; FaceResultHandler casts it to CameraController$FaceEventListener.
 */
public interface CameraEventHandler {
}
