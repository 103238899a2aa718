/*
 * Handles each successful face-detection result and drives the challenge flow. It restarts a
 * session that was ended and reports a result once a selfie bitmap exists. With exactly one face,
 * it checks that face against the current challenge and holds the action lock while a short reset
 * task runs. When the pool is empty and nothing is locked, it starts the selfie countdown; zero or
 * several faces end the session instead. State is shared through the analyzer and
 * ChallengeManager, and every call ends by releasing the camera image.
 */
package com.evnefen.livenessdetectionsdk.livenessdetection;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.evnefen.livenessdetectionsdk.camera.LivenessResultHandler;
import com.evnefen.livenessdetectionsdk.handlers.AuthLivenessTask;
import com.evnefen.livenessdetectionsdk.handlers.LivenessApi;
import com.evnefen.livenessdetectionsdk.handlers.VibrationHelper;
import com.evnefen.livenessdetectionsdk.models.LivenessStep;
import com.evnefen.livenessdetectionsdk.models.OzLivenessResponseModel;
import com.evnefen.livenessdetectionsdk.utils.BitmapUtils;
import com.evnefen.livenessdetectionsdk.utils.bitmapHolder;

import java.util.List;

public class FaceDetectionListener implements OnSuccessListener {
    public final LivenessAnalyzer analyzer;
    /**
     * The step for this frame; the analyzer passes a clone of the current ChallengeManager entry.
     */
    public final LivenessStep challenge;
    public final VibrationHelper vibrationHelper;
    /**
     * When true, successful smile and blink steps also store preview frames, scaled with a value
     * of 800, in bitmapHolder.
     */
    public final boolean training;

    public FaceDetectionListener(LivenessAnalyzer analyzer, LivenessStep challenge, VibrationHelper vibrationHelper, boolean isTraining) {
        this.analyzer = analyzer;
        this.challenge = challenge;
        this.vibrationHelper = vibrationHelper;
        training = isTraining;
    }

    //Overriding onSuccess function of addOnSuccessListeners()
    @Override
    public void onSuccess(Object o) {
        // The cast is unchecked and relies on the detector delivering a list of faces.
        List<FirebaseVisionFace> faces = (List<FirebaseVisionFace>) o;

        int numberOfFaces = faces.size();


        //Restart the challenge after the session was ended.
        if (analyzer.finished) {
            // endSession sets finished. The next detected frame restores the prompt, clears the
            // error color and starts a fresh timeout before it clears the flag.
            analyzer.view.setScanText(this.challenge.name);
            analyzer.view.clearErrorColor();
            analyzer.startChallengeTimer();
            analyzer.finished = false;
        }


        // With passive liveness the result also waits for captureReady and shows a busy message
        // until then. Otherwise a fixed passing model is sent as soon as the selfie exists.
        // resultSent stops either path from firing twice.
        if (analyzer.isPassiveLiveness(analyzer)) {
            if (analyzer.capturedBitmap != null && !analyzer.captureReady ) {
                analyzer.view.enableTextUpdates();

                if(analyzer.view.textEnabled){
                    analyzer.view.scanTextView.setText("Busy processing");
                }
            }

            // The callback is cast to LivenessResultHandler, so it must implement that type or
            // this throws.
            if (analyzer.capturedBitmap != null && analyzer.captureReady && !analyzer.resultSent ) {
                ((LivenessResultHandler) analyzer.callback).onLivenessResult(analyzer.responseModel, analyzer.capturedBitmap,analyzer.capturedUris);
                analyzer.resultSent = true;
            }
        } else {
            if (analyzer.capturedBitmap != null && !analyzer.resultSent) {
                analyzer.responseModel = new OzLivenessResponseModel("1.0", true, "0.0");
                ((LivenessResultHandler) analyzer.callback).onLivenessResult(analyzer.responseModel, analyzer.capturedBitmap,analyzer.capturedUris);
                analyzer.resultSent = true;
            }
        }


        /**
         * Perform validation of the challenge
         */
        if (numberOfFaces == 1 && analyzer.capturedBitmap == null) {
            // A Handler created without arguments is bound to the calling thread's looper; the
            // reset tasks below are posted to it.
            Handler handler = new Handler();

            FirebaseVisionFace face = faces.get(0); // get only face

            // challengeActive is set when an action is detected. The next frame with a neutral
            // face (an eye more than 0.5 open and not smiling) then confirms that action.
            if(analyzer.challengeActive){
                if(analyzer.isNeutralFace(face)){

                    if (!analyzer.faceReady) {
                        analyzer.faceReady = true;
                    }

                    if(analyzer.isPassiveLiveness(analyzer) ){
                        // The request is sent once, on a background thread; processingStarted
                        // stops later neutral frames from starting another one.
                        if(analyzer.faceReady && !analyzer.processingStarted){
                            LivenessApi api = new LivenessApi();
                            Bitmap croppedBitmap = analyzer.cameraController.cameraView.getBitmap();
                            LivenessApi.ApiCallback resultListener = new ResultListenerAdapter(this);

                            new Thread(
                                    new AuthLivenessTask(api, croppedBitmap, resultListener)
                            ).start();

                            analyzer.processingStarted = true;
                        }

                    }



                    // Once the face is neutral again, this vibrates, restarts the timeout, flashes
                    // success and starts a 2000 ms cooldown. During the cooldown,
                    // challengeCompleted blocks new prompts and checks.
                    vibrationHelper.vibrate();
                    analyzer.startChallengeTimer();
                    analyzer.view.flashSuccess();

                    if(analyzer.view.textEnabled){
                        analyzer.view.scanTextView.setText( "Nice! You got it");
                    }

                    analyzer.challengeCompleted = true;

                    ChallengeCooldownTimer cooldownTimer = new ChallengeCooldownTimer(this, 2000, 1000);
                    cooldownTimer.start();
                    analyzer.challengeActive = false;
                }
            }

            // Prompts and action checks run only between actions: no action is waiting for a
            // neutral face and no cooldown is running.
            if(!analyzer.challengeActive && !analyzer.challengeCompleted){
                if(!analyzer.actionLocked[0])
                {
                    analyzer.view.clearErrorColor();
                    analyzer.view.setScanText(this.challenge.name);
                }




                // Challenges without a case below do nothing.
                switch (this.challenge.type)
                {
                    case Smile:
                        // An uncomputed probability means the detector did not classify the face,
                        // so this frame is skipped for the check.
                        if (face.getSmilingProbability() != FirebaseVisionFace.UNCOMPUTED_PROBABILITY) {
                            float smilingProb = face.getSmilingProbability();
                            // A smile counts at 0.5 or more, so 0.62 passes and 0.49 does not, and
                            // only while this step is not done.
                            if (smilingProb >= 0.5 && !this.challenge.done)
                            {
                                // The eyes and the bottom of the mouth must all be found and no
                                // action may be locked. The step is then finished, the lock taken
                                // and challengeActive set, so a return to a neutral face completes
                                // it.
                                if(analyzer.hasKeyLandmarks(face) && !analyzer.actionLocked[0]){
                                    this.challenge.finish();
                                    vibrationHelper.vibrate();
                                    analyzer.actionLocked[0] = true;
                                    analyzer.challengeActive = true;
                                    analyzer.view.flashSuccess();

                                    if(training){
                                        // Four scaled preview frames are stored for training.
                                        // The eyes-closed step stores images 5 and 6.
                                        bitmapHolder.instance.setImg1(BitmapUtils.scaleToFit( analyzer.cameraController.cameraView.getBitmap(), 800));
                                        bitmapHolder.instance.setImg2(BitmapUtils.scaleToFit( analyzer.cameraController.cameraView.getBitmap(), 800));
                                        bitmapHolder.instance.setImg3(BitmapUtils.scaleToFit( analyzer.cameraController.cameraView.getBitmap(), 800));
                                        bitmapHolder.instance.setImg4(BitmapUtils.scaleToFit( analyzer.cameraController.cameraView.getBitmap(), 800));
                                    }


                                    int delayMillis = 2000;
                                    // SmileResetTask releases the lock after 2000 ms on this
                                    // handler.
                                    handler.postDelayed(new SmileResetTask(this), delayMillis);
                                }

                            }
                        }
                        break;
                    case Blink: // both eyes closed
                        if (face.getLeftEyeOpenProbability() != FirebaseVisionFace.UNCOMPUTED_PROBABILITY && face.getRightEyeOpenProbability() != FirebaseVisionFace.UNCOMPUTED_PROBABILITY) {

                            float rightEye = face.getRightEyeOpenProbability();
                            float leftEye = face.getLeftEyeOpenProbability();
                            
                            // Both eyes must be 0.1 or less open, so 0.08 and 0.05 pass, while
                            // 0.08 and 0.3 fail.
                            if (leftEye <= 0.1 && rightEye <= 0.1 && !this.challenge.done)
                            {
                                if(analyzer.hasKeyLandmarks(face) && !analyzer.actionLocked[0]){
                                    this.challenge.finish();
                                    vibrationHelper.vibrate();
                                    analyzer.actionLocked[0] = true;
                                    analyzer.challengeActive = true;
                                    analyzer.view.flashSuccess();

                                    if(training) {
                                        bitmapHolder.instance.setImg5(BitmapUtils.scaleToFit(analyzer.cameraController.cameraView.getBitmap(), 800));
                                        bitmapHolder.instance.setImg6(BitmapUtils.scaleToFit(analyzer.cameraController.cameraView.getBitmap(), 800));

                                    }
                                    int delayMillis = 2000;
                                    // EyesClosedResetTask releases the lock after 2000 ms.
                                    handler.postDelayed(new EyesClosedResetTask(this), delayMillis);
                                }
                            }
                        }

                        break;
                    case TurnLeft:
                        // Both eye probabilities must be computed, even though only the left one
                        // is used below.
                        if (face.getLeftEyeOpenProbability() != FirebaseVisionFace.UNCOMPUTED_PROBABILITY && face.getRightEyeOpenProbability() != FirebaseVisionFace.UNCOMPUTED_PROBABILITY) {

                            float angleY = face.getHeadEulerAngleY();

                            boolean isOpen = face.getLeftEyeOpenProbability() >= 0.8;

                            // Head yaw must be between -40 and -25 degrees inclusive, with the
                            // left eye at least 0.8 open. For example, -30 with 0.9 passes, while
                            // -20 or -45 fail.
                            if (angleY <= -25 && angleY >= -40 && !this.challenge.done){
                                if(analyzer.hasKeyLandmarks(face) && isOpen && !analyzer.actionLocked[0]){
                                    this.challenge.finish();
                                    vibrationHelper.vibrate();
                                    analyzer.actionLocked[0] = true;
                                    analyzer.challengeActive = true;
                                    analyzer.view.flashSuccess();
                                    int delayMillis = 500;
                                    // Turns release the lock after only 500 ms.
                                    handler.postDelayed(new LeftTurnResetTask(this), delayMillis);
                                }
                            }
                        }
                        break;
                    case TurnRight:
                        if (face.getLeftEyeOpenProbability() != FirebaseVisionFace.UNCOMPUTED_PROBABILITY && face.getRightEyeOpenProbability() != FirebaseVisionFace.UNCOMPUTED_PROBABILITY) {

                            float angleY = face.getHeadEulerAngleY();
                            boolean isOpen = face.getRightEyeOpenProbability() >= 0.8;
                            // This mirrors the left turn: yaw between 25 and 40 degrees inclusive,
                            // with the right eye at least 0.8 open.
                            if (angleY >= 25 && angleY <= 40 && !this.challenge.done){

                                if(analyzer.hasKeyLandmarks(face) && isOpen && !analyzer.actionLocked[0]){
                                    vibrationHelper.vibrate();
                                    this.challenge.finish();
                                    analyzer.actionLocked[0] = true;
                                    analyzer.challengeActive = true;
                                    analyzer.view.flashSuccess();
                                    int delayMillis = 500;
                                    handler.postDelayed(new RightTurnResetTask(this), delayMillis);

                                }
                            }

                        }
                        break;
                }

                // The selfie step runs once the pool is empty, no action is locked and the
                // challenge has not already passed. Taking the lock and clearing the timeout keeps
                // both new actions and the timeout failure result from firing during the
                // countdown.
                if (ChallengeManager.challengePool.size() == 0  && !analyzer.actionLocked[0] && !analyzer.challengePassed) {
                    analyzer.actionLocked[0] = true;
                    analyzer.clearTimer();

                    if(analyzer.view.textEnabled){
                        analyzer.view.scanTextView.setText("Taking selfie...");
                    }


                    // Refills the pool with both indices straight away.
                    ChallengeManager.resetPool();

                    // The countdown shows whole seconds, then stores the preview bitmap as
                    // capturedBitmap. That stops the checks above and triggers the result block on
                    // later frames.
                    analyzer.selfieTimer = new SelfieCountdownTimer(this, 3000, 1000);
                    analyzer.selfieTimer.start();

                    // challengePassed keeps this block from running again until endSession clears
                    // it while the selfie timer is still pending.
                    LivenessAnalyzer.setChallengePassed(analyzer, true);


                }
            }

           



        }

        else if (numberOfFaces > 1 && (analyzer.capturedBitmap == null)) {
            // Several faces before a selfie end the session, which cancels any pending selfie
            // countdown and the timeout and resets the pool. The next detected frame then restarts
            // the challenge through the finished check.
            LivenessAnalyzer.endSession(analyzer);

            if(analyzer.view.textEnabled){
                analyzer.view.scanTextView.setText("More than once face detected");
            }
            analyzer.challengeActive = false;

            analyzer.view.showError();
        }
        else if (numberOfFaces < 1 && (analyzer.capturedBitmap == null)) {
            // No face is handled the same way, with a different message.
            LivenessAnalyzer.endSession(analyzer);
            if(analyzer.view.textEnabled){
                analyzer.view.scanTextView.setText("Please keep face in frame");
            }
            analyzer.challengeActive = false;
            analyzer.view.showError();
        }



        // This runs on every path, including frames after the selfie exists.
        analyzer.cameraController.releaseImage();
    }


}
