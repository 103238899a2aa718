package com.evnefen.livenessdetectionsdk.handlers;

import android.graphics.Bitmap;
import android.util.Log;

import com.evnefen.livenessdetectionsdk.camera.DetectionActivity;
import com.evnefen.livenessdetectionsdk.camera.LivenessResultHandler;
import com.evnefen.livenessdetectionsdk.livenessdetection.LivenessAnalyzer;
import com.evnefen.livenessdetectionsdk.livenessdetection.ResultListenerAdapter;
import com.evnefen.livenessdetectionsdk.models.OzAuthResponseModel;

/**
 * Passive liveness of one frame: authenticates with the run's licence, sends the frame, and hands
 * the answer to the analyzer (responseModel, then captureReady). A failed call ends the run with
 * the failure, on the main thread.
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
        try {
            String license = ((DetectionActivity) analyzer.cameraController.getActivity()).license;
            OzAuthResponseModel auth = api.authenticate(license);
            analyzer.responseModel = api.checkLiveness(auth.AuthToken, frame);
            analyzer.captureReady = true;
        } catch (Exception e) {
            Log.e("AuthLivenessTask", "Passive liveness check failed: " + e);
            analyzer.mainHandler.post(() -> ((LivenessResultHandler) analyzer.callback).onLivenessFailure(String.valueOf(e.getMessage())));
        }
    }
}
