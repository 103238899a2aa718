/*
 * Chooses whether FaceDetectionSuccessListener crops each face it finds or only counts them.
 */
package com.evnefen.facedetectionsdk;

public enum DetectionMode {
    Crop,
    Count
}
