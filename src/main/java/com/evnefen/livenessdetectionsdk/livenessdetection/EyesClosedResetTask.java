/*
 * Posted after a blink is detected; clears the analyzer's shared action lock so another action can
 * register.
 */
package com.evnefen.livenessdetectionsdk.livenessdetection;

public class EyesClosedResetTask implements Runnable {
    public final FaceDetectionListener listener;

    public EyesClosedResetTask(FaceDetectionListener listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.analyzer.actionLocked[0] = false;
    }
}
