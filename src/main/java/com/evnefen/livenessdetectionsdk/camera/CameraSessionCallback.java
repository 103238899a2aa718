/*
 * Completes camera startup once a capture session exists. It stores the session on the shared
 * CameraPreview and starts a repeating preview request in automatic control mode, so frames flow
 * to both the preview and the image reader.
 */
package com.evnefen.livenessdetectionsdk.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.widget.Toast;

public class CameraSessionCallback extends CameraCaptureSession.StateCallback {

    public final CameraPreview preview;

    public CameraSessionCallback(CameraPreview preview) {
        super();
        this.preview = preview;
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        if (null == preview.cameraDevice) {
            return; // The camera is already closed
        }
        // The request repeats until the session is closed or replaced, and no capture callback is
        // attached.
        preview.captureSession = session;
        if (null != preview.cameraDevice) {
            try {
                preview.previewRequestBuilder.set(
                    CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                preview.captureSession.setRepeatingRequest
                    (preview.previewRequestBuilder.build(), null, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        // A failed configuration only shows a toast; no listener is told and no preview request
        // starts.
        Toast.makeText(preview.getApplicationContext(), "Configuration Changed", Toast.LENGTH_SHORT).show();
    }

}
