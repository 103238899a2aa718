package com.evnefen.livenessdetectionsdk.handlers;

import android.graphics.Bitmap;
import android.util.Log;

import com.evnefen.livenessdetectionsdk.camera.DetectionActivity;
import com.evnefen.livenessdetectionsdk.livenessdetection.LivenessAnalyzer;
import com.evnefen.livenessdetectionsdk.livenessdetection.ResultListenerAdapter;
import com.evnefen.livenessdetectionsdk.models.OzAuthResponseModel;
import com.evnefen.livenessdetectionsdk.models.OzLivenessResponseModel;

/**
 * Passive liveness of one frame: authenticates with the run's licence, sends the frame, and hands
 * the answer to the analyzer (responseModel, then captureReady). A failed call hands back a
 * not-alive answer.
 */
public class AuthLivenessTask implements Runnable {
    public final LivenessApi api;
    public final Bitmap frame;
    public final LivenessApi.ApiCallback callback;

    public AuthLivenessTask(LivenessApi api, Bitmap frame, LivenessApi.ApiCallback callback) {
        this.api = api;
        this.frame = frame;
        this.callback = callback;
    }

    @Override
    public void run() {
        LivenessAnalyzer analyzer = ((ResultListenerAdapter) callback).detectionListener.analyzer;
        OzLivenessResponseModel response;
        try {
            String license = ((DetectionActivity) analyzer.cameraController.getActivity()).license;
            OzAuthResponseModel auth = api.authenticate(license);
            response = api.checkLiveness(auth.AuthToken, frame);
        } catch (Exception e) {
            Log.e("AuthLivenessTask", "Passive liveness check failed: " + e);
            response = new OzLivenessResponseModel("0.0", false, "0");
        }
        analyzer.responseModel = response;
        analyzer.captureReady = true;
    }
}
