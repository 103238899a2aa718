package com.evnefen.livenessdetectionsdk.camera;

import android.graphics.Bitmap;

import com.evnefen.facedetectionsdk.CameraEventHandler;
import com.evnefen.livenessdetectionsdk.models.OzLivenessResponseModel;

/**
 * The camera listener of one selfie face count: the liveness response, the selfie, and the
 * LivenessResultHandler that made it, which FaceResultHandler reads.
 */
public class FaceEventListener implements CameraEventHandler {
    public final LivenessResultHandler resultHandler;
    public final OzLivenessResponseModel response;
    public final Bitmap selfie;

    public FaceEventListener(LivenessResultHandler resultHandler, OzLivenessResponseModel response, Bitmap selfie) {
        this.resultHandler = resultHandler;
        this.response = response;
        this.selfie = selfie;
    }
}
