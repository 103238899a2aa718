/*
 * Describes one liveness challenge step; finishing a step changes static state in ChallengeManager
 * by removing the current pool entry and picking a new index.
 */
package com.evnefen.livenessdetectionsdk.models;

import com.evnefen.livenessdetectionsdk.enums.LivenessChallenge;
import com.evnefen.livenessdetectionsdk.livenessdetection.ChallengeManager;

/**
 * Indicates the requested challenge to capture
 */
public class LivenessStep {
    public String name;
    public boolean done = false;
    public LivenessChallenge type;
    public int index;

    public LivenessStep(String name, LivenessChallenge type, int index) {
        this.name = name;
        this.type = type;
        this.index = index;
    }

    /**
     * Removes the entry equal to currentIndex (boxed, so remove(Object) is used) before
     * chooseRandomIndex runs, so that call sees the reduced pool.
     */
    public void finish() {
        done = true;
        ChallengeManager.challengePool.remove(Integer.valueOf(ChallengeManager.currentIndex));
        ChallengeManager.chooseRandomIndex();
    }

    /**
     * Both copy and clone reset done to false.
     */
    public LivenessStep copy() {
        return new LivenessStep(name, type, index);
    }

    @Override
    public LivenessStep clone() {
        return new LivenessStep(name, type, index);
    }
}
