/*
 * Posted after a smile is detected; clears the analyzer's shared action lock after 2000 ms so
 * another action can register.
 */
package com.evnefen.livenessdetectionsdk.livenessdetection;

public class SmileResetTask implements Runnable {
    public final FaceDetectionListener listener;

    public SmileResetTask(FaceDetectionListener listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.analyzer.actionLocked[0] = false;
    }
}
