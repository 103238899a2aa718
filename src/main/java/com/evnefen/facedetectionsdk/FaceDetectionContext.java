/*
 * A context wrapper carrying the listeners that the detection callbacks reach: cameraListener,
 * which is cast to FaceEventListener when results arrive, and listener, which is told about
 * failures.
 */
package com.evnefen.facedetectionsdk;

import android.content.Context;
import android.content.ContextWrapper;

public class FaceDetectionContext extends ContextWrapper {

    public static FaceDetectionContext instance;

    public CameraEventHandler cameraListener;

    public DetectionErrorListener listener;

    public FaceDetectionContext(Context base) {
        super(base);
    }
}
