// Stand-in for the Firebase ML Vision face detector (not served by the registries here).
package com.google.firebase.ml.vision.face;

/**
 * Detector options; the stand-in detector reports its scene whatever they are.
 */
public class FirebaseVisionFaceDetectorOptions {
    public static final int FAST = 1;
    public static final int NO_CONTOURS = 1;
    public static final int ALL_LANDMARKS = 2;
    public static final int ALL_CLASSIFICATIONS = 2;

    private FirebaseVisionFaceDetectorOptions() {
    }

    public static class Builder {
        public Builder setPerformanceMode(int performanceMode) {
            return this;
        }

        public Builder setContourMode(int contourMode) {
            return this;
        }

        public Builder setLandmarkMode(int landmarkMode) {
            return this;
        }

        public Builder setClassificationMode(int classificationMode) {
            return this;
        }

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions();
        }
    }
}
