/*
 * Counts down a 2000 ms cooldown after a neutral face confirms a challenge action. When it ends,
 * it clears the analyzer's challengeCompleted flag, which lets prompts and action checks run again
 * on later frames.
 */
package com.evnefen.livenessdetectionsdk.livenessdetection;

import android.os.CountDownTimer;

public class ChallengeCooldownTimer extends CountDownTimer {
    public final FaceDetectionListener listener;

    public ChallengeCooldownTimer(FaceDetectionListener listener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long l) {

    }

    @Override
    public void onFinish() {
        this.listener.analyzer.challengeCompleted = false;
    }
}
