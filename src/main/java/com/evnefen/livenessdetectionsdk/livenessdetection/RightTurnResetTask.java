/*
 * Posted after a right turn is detected; clears the analyzer's shared action lock after 500 ms.
 */
package com.evnefen.livenessdetectionsdk.livenessdetection;

public class RightTurnResetTask implements Runnable {
    public final FaceDetectionListener listener;

    public RightTurnResetTask(FaceDetectionListener listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.analyzer.actionLocked[0] = false;
    }
}
