package com.evnefen.livenessdetectionsdk.camera;

import android.graphics.Bitmap;

import com.evnefen.facedetectionsdk.CameraEventHandler;
import com.evnefen.livenessdetectionsdk.models.OzLivenessResponseModel;

/**
 * The camera listener of one selfie face count: the liveness response, the selfie, and the
 * LivenessResultHandler that made it, which FaceResultHandler reads.
 */
public class CameraController$FaceEventListener implements CameraEventHandler {
    public final LivenessResultHandler this$0;
    public final OzLivenessResponseModel val$a;
    public final Bitmap val$b;

    public CameraController$FaceEventListener(LivenessResultHandler handler, OzLivenessResponseModel response, Bitmap bitmap) {
        this$0 = handler;
        val$a = response;
        val$b = bitmap;
    }
}
