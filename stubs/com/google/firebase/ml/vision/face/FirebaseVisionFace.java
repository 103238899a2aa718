// Stand-in for the Firebase ML Vision face detector (not served by the registries here).
package com.google.firebase.ml.vision.face;

import android.graphics.Rect;

/**
 * A face of the scene in front of the camera, as a test or a try sets it.
 */
public class FirebaseVisionFace {
    public static final float UNCOMPUTED_PROBABILITY = -1.0f;

    private final Rect boundingBox;
    private final float smilingProbability;
    private final float leftEyeOpenProbability;
    private final float rightEyeOpenProbability;
    private final float headEulerAngleY;
    private final float headEulerAngleZ;
    private final FirebaseVisionFaceLandmark[] landmarks;

    public FirebaseVisionFace(Rect boundingBox, float smilingProbability, float leftEyeOpenProbability,
                              float rightEyeOpenProbability, float headEulerAngleY, float headEulerAngleZ,
                              FirebaseVisionFaceLandmark... landmarks) {
        this.boundingBox = boundingBox;
        this.smilingProbability = smilingProbability;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.headEulerAngleY = headEulerAngleY;
        this.headEulerAngleZ = headEulerAngleZ;
        this.landmarks = landmarks;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public float getSmilingProbability() {
        return smilingProbability;
    }

    public float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    public float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }

    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }

    public float getHeadEulerAngleZ() {
        return headEulerAngleZ;
    }

    /**
     * Null when the face has no landmark of that type.
     */
    public FirebaseVisionFaceLandmark getLandmark(int type) {
        for (FirebaseVisionFaceLandmark landmark : landmarks) {
            if (landmark.type == type) {
                return landmark;
            }
        }
        return null;
    }
}
