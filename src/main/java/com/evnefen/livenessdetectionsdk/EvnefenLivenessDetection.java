/*
 * Starts a liveness check and relays its outcome. startLivenessDetection checks connectivity, then
 * launches DetectionActivity with the license, the caller's package name, both flags and the
 * camera index as intent extras. The activity later calls setModel, which stores the result and
 * passes it to the registered listener. One shared instance holds the listener and the model, so
 * the listener should be set before starting, because the offline path calls onFailure on it
 * directly.
 */
package com.evnefen.livenessdetectionsdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.evnefen.livenessdetectionsdk.camera.DetectionActivity;
import com.evnefen.livenessdetectionsdk.enums.CameraFacing;
import com.evnefen.livenessdetectionsdk.handlers.InternetChecker;
import com.evnefen.livenessdetectionsdk.models.FaceDetectionModel;

public class EvnefenLivenessDetection extends ContextWrapper {

    public static EvnefenLivenessDetection instance;
    public EvnefenLivenessDetectionInterface listener;
    public FaceDetectionModel model;

    public EvnefenLivenessDetection(Context base) {
        super(base);
    }

    public static EvnefenLivenessDetection getInstance(Context ctx) {
        if (instance == null) {
            instance = new EvnefenLivenessDetection(ctx);
        }
        return instance;
    }

    public EvnefenLivenessDetectionInterface getListener() {
        return listener;
    }

    public FaceDetectionModel getModel() {
        return model;
    }

    public void setListener(EvnefenLivenessDetectionInterface l) {
        listener = l;
    }

    /**
     * Storing the model before notifying lets getModel return it from inside the callback. Without
     * a listener the result is only stored.
     */
    public void setModel(FaceDetectionModel m) {
        model = m;
        if(listener != null) {
            listener.onLivenessDetected(model);
        }
    }

    public void startLivenessDetection(String license, Context ctx, boolean doTraining, boolean doPassiveLiveness, CameraFacing cameraFacing) {
        // Read from ctx before the asynchronous check, because the callback receives only the
        // connection flag.
        String applicationID = ctx.getPackageName();
        InternetChecker internetChecker = new InternetChecker();
        internetChecker.callback = isConnected -> {
            startDetectionActivity(license, applicationID, doTraining, doPassiveLiveness, cameraFacing, isConnected);
        };
        internetChecker.checkInternet();

    }

    private void startDetectionActivity(String license, String applicationID, boolean doTraining, boolean doPassiveLiveness, CameraFacing cameraFacing, boolean isConnected) {
        if(isConnected){
            Intent i = new Intent(getApplicationContext(), DetectionActivity.class);
            i.putExtra("evnefenLicense", license);
            i.putExtra("applicationID", applicationID);
            i.putExtra("doTraining", doTraining);
            i.putExtra("doPassiveLiveness", doPassiveLiveness);
            // The camera index comes from getID on the CameraFacing value, and DetectionActivity
            // reads it back under the cameraId key.
            i.putExtra("cameraId", cameraFacing.getID());
            startActivity(i);
        } else {
            listener.onFailure("No internet connection");
        }
    }
}
