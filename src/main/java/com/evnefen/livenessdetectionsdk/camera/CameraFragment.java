/*
 * Builds the camera screen of one liveness run and feeds camera frames to the analyzer one at a
 * time. onCreateView inflates the layout and attaches the overlay's top text and bottom footer. It
 * then makes a LivenessAnalyzer whose callback is a LivenessResultHandler and installs an image
 * listener on the CameraPreview. onResume relies on that preview, so the view must have been
 * created first. The image listener and releaseImage share busy and latestImage: a frame is held
 * until releaseImage closes it, and frames that arrive in the meantime are closed at once.
 */
package com.evnefen.livenessdetectionsdk.camera;

import android.app.Fragment;
import android.hardware.camera2.CameraAccessException;
import android.media.Image;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.evnefen.livenessdetectionsdk.R;
import com.evnefen.livenessdetectionsdk.livenessdetection.LivenessAnalyzer;
import com.evnefen.livenessdetectionsdk.ui.DetectionOverlay;

/**
 * The camera screen of a liveness run: the preview with its overlay, and each camera frame handed
 * to the analyzer while no earlier frame is being analyzed.
 */
public class CameraFragment extends Fragment {

    public final int cameraId;
    public DetectionOverlay overlay;
    public TextureView cameraView;
    public CameraPreview preview;
    public LivenessAnalyzer analyzer;
    /**
     * The frame currently under analysis. It is volatile because the image callback and
     * releaseImage can run on different threads.
     */
    public volatile Image latestImage;
    /**
     * True from the moment a frame is handed to the analyzer until releaseImage runs. It is the
     * only gate against two analyses overlapping.
     */
    public volatile boolean busy = false;

    public CameraFragment(int cameraId) {
        this.cameraId = cameraId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be a DetectionActivity; any other host throws
        // ClassCastException here.
        final DetectionActivity activity = (DetectionActivity) getActivity();
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.camera_fragment, container, false);
        cameraView = root.findViewById(R.id.cameraView);

        overlay = new DetectionOverlay(root, activity);
        root.addView(overlay.detectionTextLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        root.addView(overlay.brandFooter, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        analyzer = new LivenessAnalyzer(overlay, this, root.findViewById(R.id.timerLabel), activity.isPassiveLiveness());
        analyzer.callback = new LivenessResultHandler(this, activity);

        preview = new CameraPreview(activity, cameraView, cameraId);
        preview.imageAvailableListener = reader -> {
            // acquireLatestImage skips older queued frames. A null result means no new frame
            // arrived, so the listener just returns.
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            // A frame that arrives while another is being analyzed is closed immediately, which
            // returns its buffer to the reader.
            if (busy) {
                image.close();
                return;
            }
            // Set before analyzeImage, so a frame delivered during the call is dropped. Nothing
            // here clears it after a successful call; the next frame gets through only once
            // releaseImage runs.
            busy = true;
            latestImage = image;
            try {
                analyzer.analyzeImage(image, preview.getDisplayRotation(activity), activity.isTraining());
            } catch (CameraAccessException e) {
                // Releasing here on a camera access failure matters: busy would otherwise stay
                // true and every later frame would be dropped.
                releaseImage();
            }
        };
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        preview.startBackgroundThread();
        preview.setupTextureListener();
    }

    /**
     * Closes the analyzed frame and lets the next one through.
     */
    public void releaseImage() {
        // The field is read and cleared before the image is closed, so a second call finds null
        // and never closes the same image twice.
        Image image = latestImage;
        latestImage = null;
        if (image != null) {
            image.close();
        }
        busy = false;
    }
}
