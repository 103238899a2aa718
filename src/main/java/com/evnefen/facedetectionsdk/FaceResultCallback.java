/*
 * A marker type for the result handler held by FaceCropHelper, which callers cast to
 * FaceResultHandler.
 */
package com.evnefen.facedetectionsdk;

public interface FaceResultCallback {
}
