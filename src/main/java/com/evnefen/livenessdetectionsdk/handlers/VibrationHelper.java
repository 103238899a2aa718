/*
 * Vibrates once for 100 ms at the default amplitude, using the Vibrator service that the wrapped
 * context supplies through ContextWrapper's getSystemService.
 */
package com.evnefen.livenessdetectionsdk.handlers;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Gives a short vibration when a challenge step is accepted.
 */
public class VibrationHelper extends ContextWrapper {

    public VibrationHelper(Context base) {
        super(base);
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
    }
}
