/*
 * Counts down to the selfie once every challenge has passed, showing the seconds left on the
 * overlay each tick. When it finishes, it blanks the scan text and countdown and turns text
 * updates off. It then takes the preview bitmap as capturedBitmap, which makes the detection
 * listener send the result on later frames.
 */
package com.evnefen.livenessdetectionsdk.livenessdetection;

import android.os.CountDownTimer;

public class SelfieCountdownTimer extends CountDownTimer {
    public final FaceDetectionListener listener;

    public SelfieCountdownTimer(FaceDetectionListener listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {

            // Seconds are rounded up, so 2400 ms and 3000 ms left both show as 3.
            this.listener.analyzer.view.showCountdown(String.valueOf((millisUntilFinished + 999) / 1000));

    }

    @Override
    public void onFinish() {

            this.listener.analyzer.view.enableTextUpdates();

            if(listener.analyzer.view.textEnabled){
                this.listener.analyzer.view.scanTextView.setText(" ");
            }

            this.listener.analyzer.view.textEnabled = false;
            this.listener.analyzer.view.showCountdown(" ");
            // Setting this also stops the single-face challenge checks in the detection listener.
            this.listener.analyzer.capturedBitmap = this.listener.analyzer.cameraController.cameraView.getBitmap();

    }
}
