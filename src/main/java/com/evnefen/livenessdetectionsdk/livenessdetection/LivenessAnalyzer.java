/*
 * Runs face detection on camera frames and holds the session state that listeners, timers and
 * reset tasks read and change directly. analyzeImage fills the challenge list and pool on first
 * use and clones the current step. It then passes the detector's result to a new
 * FaceDetectionListener, or its failure to an AnalysisFailureListener. The challenge timer reports
 * a failed result when it runs out. endSession cancels the timers and resets the pool so that the
 * next frame can start over.
 */
package com.evnefen.livenessdetectionsdk.livenessdetection;

import android.graphics.Bitmap;
import android.media.Image;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceLandmark;
import com.evnefen.livenessdetectionsdk.camera.CameraFragment;
import com.evnefen.livenessdetectionsdk.camera.LivenessResultHandler;
import com.evnefen.livenessdetectionsdk.enums.LivenessChallenge;
import com.evnefen.livenessdetectionsdk.handlers.VibrationHelper;
import com.evnefen.livenessdetectionsdk.models.LivenessStep;
import com.evnefen.livenessdetectionsdk.models.OzLivenessResponseModel;
import com.evnefen.livenessdetectionsdk.ui.DetectionOverlay;

import java.util.ArrayList;

/**
 * Handles the processing of each new frame from the camera: runs face detection on it
 * and keeps track of the liveness challenge state and timers.
 */
public class LivenessAnalyzer {

    public DetectionOverlay view;
    public CameraFragment cameraController;
    public boolean passiveLiveness;
    public boolean challengePassed = false;
    /**
     * A one-element array in a final field: listeners set element 0 and the reset tasks clear it.
     */
    public final boolean[] actionLocked = {false}; //locks until action completed.


    public boolean firstFrame = true; //boolean is first time setting up view;
    public Handler mainHandler;
    public CountDownTimer selfieTimer;

    public CountDownTimer challengeTimer;

    public ArrayList<Uri> capturedUris = new ArrayList<Uri>();
    /**
     * The challenge timeout in milliseconds; each start or restart of the challenge timer counts
     * down the full 15 s.
     */
    public int timeoutMillis = 15000;
    /**
     * Set when an action is detected; cleared once a neutral face confirms it, or on an error.
     */
    public boolean challengeActive = false;
    /**
     * True during the 2000 ms cooldown after a confirmed action.
     */
    public boolean challengeCompleted = false;
    public boolean faceReady = false;
    /**
     * Set after a result goes to the callback, so later frames do not send it again.
     */
    public boolean resultSent = false;
    /**
     * Set by endSession; the next detected frame restarts the prompt and timer and clears it.
     */
    public boolean finished = false;

    public OzLivenessResponseModel responseModel;

    /**
     * Results are delivered by casting this to LivenessResultHandler, so it must implement that
     * type.
     */
    public LivenessCallback callback;
    /**
     * Stays null until the selfie countdown finishes; once it is set, challenge checks stop and
     * results are sent.
     */
    public Bitmap capturedBitmap;
    public boolean captureReady;
    public TextView timerLabel;
    /**
     * Set once the passive liveness request has been started, so only one request is made.
     */
    public boolean processingStarted;

    //Class constructor
    public LivenessAnalyzer(DetectionOverlay view, CameraFragment cameraController, TextView timerLabel, boolean passiveLiveness){
        this.view = view;
        this.cameraController = cameraController;
        this.timerLabel = timerLabel;
        this.passiveLiveness = passiveLiveness;
    }

    /**
     * Runs face detection on a camera frame. On the very first frame the challenge pool,
     * the main thread handler and the challenge timer are set up.
     */
    public void analyzeImage(Image image, int imageRotation, boolean isTraining) {

        // The list is static and filled only while it is empty, so all analyzers share it. Step 0
        // is the smile and step 1 is closing both eyes, which matches the pool indices 0 and 1.
        if (ChallengeManager.challenges.size() == 0)
        {
            ChallengeManager.challenges.add(new LivenessStep("Smile", LivenessChallenge.Smile, 0));

            ChallengeManager.challenges.add(new LivenessStep("Close both eyes", LivenessChallenge.Blink, 1));


            ChallengeManager.resetPool();
            ChallengeManager.chooseRandomIndex();
        }

        // Get the current challenge based on the index.
        LivenessStep challenge = ChallengeManager.challenges.get(ChallengeManager.currentIndex).clone();
        VibrationHelper vibrationHelper = new VibrationHelper(cameraController.getActivity().getBaseContext());

        //Run only once on very first frame
        if(firstFrame){
            // An exception during this setup is swallowed and firstFrame still becomes false, so
            // the setup is not retried.
            try{
                ChallengeManager.resetPool();
                // The challenge timer posts label updates and the timeout result to this handler,
                // so it must exist before the timer first ticks.
                mainHandler = new Handler(Looper.getMainLooper());
                startChallengeTimer();
                view.setScanText(challenge.name);
            }
            catch (Exception ex)
            {
                // startup errors are ignored
            }

            firstFrame = false;
        }

        // Landmarks feed hasKeyLandmarks, and classifications supply the eye-open and smile
        // probabilities that the challenges check.
        FirebaseVisionFaceDetectorOptions options =
                new FirebaseVisionFaceDetectorOptions.Builder()
                        .setPerformanceMode(FirebaseVisionFaceDetectorOptions.FAST)
                        .setContourMode(FirebaseVisionFaceDetectorOptions.NO_CONTOURS)
                        .setLandmarkMode(FirebaseVisionFaceDetectorOptions.ALL_LANDMARKS)
                        .setClassificationMode(FirebaseVisionFaceDetectorOptions.ALL_CLASSIFICATIONS)
                        .build();

        // Convert the camera image to a Firebase image.
        FirebaseVisionImage firebaseVisionImage = FirebaseVisionImage.fromMediaImage(image, imageRotation);
        FirebaseVisionFaceDetector detector = FirebaseVision.getInstance().getVisionFaceDetector(options);

        // Detection runs asynchronously; each frame gets its own listeners bound to this analyzer
        // and the cloned step.
        detector.detectInImage(firebaseVisionImage)
                .addOnSuccessListener(
                        new FaceDetectionListener(this, challenge, vibrationHelper,isTraining))
                .addOnFailureListener(new AnalysisFailureListener(this));
    }




    /**
     * Stops the timer for the challenges to reset the sdk for the next challenge.
     */
    public final void clearTimer(){
        // Callers must make sure challengeTimer is set; if it is null, this throws.
        challengeTimer.cancel();
        challengeTimer = null;
        timerLabel.setText("");

    }

    /**
     * Returns true only when the left eye, the right eye and the bottom of the mouth were all
     * found; any missing one gives false.
     */
    public final boolean hasKeyLandmarks(FirebaseVisionFace face){

        FirebaseVisionFaceLandmark left_eye = face.getLandmark(FirebaseVisionFaceLandmark.LEFT_EYE);
        FirebaseVisionFaceLandmark right_eye = face.getLandmark(FirebaseVisionFaceLandmark.RIGHT_EYE);
        FirebaseVisionFaceLandmark mouth_bottom = face.getLandmark(FirebaseVisionFaceLandmark.MOUTH_BOTTOM);

        if(left_eye != null && right_eye != null && mouth_bottom != null){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * For example, eyes at 0.9 and 0.2 with a smile of 0.1 are neutral, while eyes at 0.3 and 0.4
     * are not, whatever the smile.
     */
    public boolean isNeutralFace(FirebaseVisionFace face)
    {
        float right = face.getRightEyeOpenProbability();
        float left = face.getLeftEyeOpenProbability();

        //If left OR right eye is open
        if (left > 0.5 || right > 0.5)
        {
            //If Person is not smiling
            if (face.getSmilingProbability() < 0.5)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }

    }




    public void startChallengeTimer() {
        // Cancels any running timer first, so only one countdown is active.
        if(challengeTimer != null) {
            challengeTimer.cancel();
            challengeTimer = null;
        }

        // Ticks every 1000 ms over timeoutMillis; the label updates and the timeout result are
        // posted to mainHandler, so they run on the main thread.
        challengeTimer = new CountDownTimer(timeoutMillis, 1000) {

            public void onTick(long millisUntilFinished) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                            // Seconds are rounded up, so 14500 ms and 15000 ms left both show as 15s.
                            timerLabel.setText("Time remaining:\n " + String.valueOf((millisUntilFinished + 999) / 1000) + "s");
                        }
                });

            }

            // Sends a failing response model with the current capturedBitmap, which may still be
            // null, and capturedUris.
            public void onFinish() {
                // Report a failed result once the time is up
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((LivenessResultHandler) callback).onLivenessResult(new OzLivenessResponseModel("0.0", false, "0"), capturedBitmap,capturedUris);
                    }

                });
            }
        };
        challengeTimer.start();
    }

    /**
     * Marks the session finished. A pending selfie countdown is cancelled and its effects undone:
     * challengePassed is cleared, text and color are re-enabled, the countdown is blanked and the
     * lock is released. Then a set challenge timer is cleared and the pool is refilled.
     */
    public static void endSession(LivenessAnalyzer livenessAnalyzer){
        livenessAnalyzer.finished = true;

        if( livenessAnalyzer.selfieTimer != null){
            livenessAnalyzer.selfieTimer.cancel();

            livenessAnalyzer.selfieTimer = null;
            livenessAnalyzer.challengePassed = false;
            livenessAnalyzer.view.enableTextUpdates();
            livenessAnalyzer.view.colorEnabled = true;
            livenessAnalyzer.view.showCountdown( " ");
            livenessAnalyzer.actionLocked[0] = false;
        }

        if( livenessAnalyzer.challengeTimer != null){
            livenessAnalyzer.clearTimer();
        }

        ChallengeManager.resetPool();
    }

    //Getters
    public static boolean isPassiveLiveness(LivenessAnalyzer livenessAnalyzer){ return livenessAnalyzer.passiveLiveness; }


    //Setters
    public static boolean setChallengePassed(LivenessAnalyzer livenessAnalyzer, boolean value){ livenessAnalyzer.challengePassed = value; return value; }
}
