/*
 * Holds shared static challenge state: the challenge steps, a pool of candidate indices into that
 * list, and the currently chosen index. Resetting refills the pool with indices 0 and 1 and picks
 * one of them at random.
 */
package com.evnefen.livenessdetectionsdk.livenessdetection;

import com.evnefen.livenessdetectionsdk.models.LivenessStep;

import java.util.ArrayList;
import java.util.Random;

public class ChallengeManager {

    public static ArrayList<LivenessStep> challenges = new ArrayList<>();
    public static ArrayList<Integer> challengePool = new ArrayList<>();
    /**
     * Holds an index into challenges that was taken from the pool, not a position in the pool.
     */
    public static int currentIndex = 0;

    /**
     * With an empty pool it returns and currentIndex keeps its last value. Otherwise it draws a
     * random position and replaces it with the index stored there; for example, pool [0, 1] with a
     * draw of 1 gives index 1.
     */
    public static void chooseRandomIndex() {
        if (challengePool.size() == 0)
            return;

        Random rnd = new Random();
        currentIndex = rnd.nextInt(challengePool.size());
        currentIndex = challengePool.get(currentIndex);
    }

    public static void resetPool() {
        challengePool.clear();
        challengePool.add(0); // I want to handle both challenges again
        challengePool.add(1); // I want to handle both challenges again
        // Every reset ends with a fresh random pick, so a reset may switch the current challenge.
        ChallengeManager.chooseRandomIndex();
    }
}
