/*
 * Handles a failed face-detection task for a frame. It ends the session through the analyzer and
 * asks the user to keep their face in frame. It then shows the error state, clears the
 * controller's busy flag and closes the latest camera image, if there is one.
 */
package com.evnefen.livenessdetectionsdk.livenessdetection;

import android.media.Image;

import com.google.android.gms.tasks.OnFailureListener;

public class AnalysisFailureListener implements OnFailureListener {
    public final LivenessAnalyzer analyzer;

    public AnalysisFailureListener(LivenessAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    @Override
    public void onFailure(Exception e) {
        LivenessAnalyzer.endSession(this.analyzer);

        if(analyzer.view.textEnabled){
            analyzer.view.scanTextView.setText("Please keep face in frame");
        }
        analyzer.challengeActive = false;

        analyzer.view.showError();
        Image mediaImage = analyzer.cameraController.latestImage;
        if(mediaImage!= null) {
            analyzer.cameraController.busy = false;
            mediaImage.close();
        }
    }
}
