// Stand-in for the Firebase ML Vision face detector (not served by the registries here). Face
// detection is a trained model that no served package offers: this detector reports, for every
// image it is given, the faces of the scene in front of the camera, which a test or a try sets.
package com.google.firebase.ml.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseVisionFaceDetector {

    /**
     * The faces in front of the camera; empty means nobody is there.
     */
    public static final List<FirebaseVisionFace> scene = new CopyOnWriteArrayList<>();

    public FirebaseVisionFaceDetector(FirebaseVisionFaceDetectorOptions options) {
    }

    /**
     * A task that succeeds with the scene's faces.
     */
    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        return Tasks.forResult(new ArrayList<>(scene));
    }
}
