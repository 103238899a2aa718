// Stand-in for the Firebase ML Vision face detector (not served by the registries here).
package com.google.firebase.ml.vision.face;

/**
 * A landmark of a face in the scene: its type only.
 */
public class FirebaseVisionFaceLandmark {
    public static final int LEFT_EYE = 1;
    public static final int RIGHT_EYE = 2;
    public static final int MOUTH_BOTTOM = 3;

    final int type;

    public FirebaseVisionFaceLandmark(int type) {
        this.type = type;
    }
}
