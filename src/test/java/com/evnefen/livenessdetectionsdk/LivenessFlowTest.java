/*
 * Drives whole liveness runs under Robolectric. setUp clears the SDK's static singletons, the
 * challenge list and the detector scene. It also registers cameras 0 and 1, each with a 640x480
 * output, 640x480 and 320x240 YUV sizes and sensor orientation 270. A run starts either through
 * the SDK with a recording listener or through MainActivity's channel, and in both the licence is
 * refused first. openStartedActivity builds DetectionActivity from the started intent and gives
 * the preview its surface. frame covers exactly one analyzed and released frame, and idle advances
 * the main looper's clock for timers and countdowns.
 */
package com.evnefen.livenessdetectionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;

import com.evnefen.betaan.AnswerRecorder;
import com.evnefen.betaan.MainActivity;
import com.evnefen.facedetectionsdk.DetectionFailureListener;
import com.evnefen.facedetectionsdk.DetectionMode;
import com.evnefen.facedetectionsdk.DetectorFailureListener;
import com.evnefen.facedetectionsdk.FaceCropHelper;
import com.evnefen.facedetectionsdk.FaceDetectionContext;
import com.evnefen.facedetectionsdk.FaceDetectionSuccessListener;
import com.evnefen.facedetectionsdk.FaceResultHandler;
import com.evnefen.licensing.EvnefenLicensing;
import com.evnefen.licensing.handlers.LicenseManager;
import com.evnefen.livenessdetectionsdk.camera.FaceEventListener;
import com.evnefen.livenessdetectionsdk.camera.CameraFragment;
import com.evnefen.livenessdetectionsdk.camera.CameraPreview;
import com.evnefen.livenessdetectionsdk.camera.DetectionActivity;
import com.evnefen.livenessdetectionsdk.camera.LivenessResultHandler;
import com.evnefen.livenessdetectionsdk.enums.CameraFacing;
import com.evnefen.livenessdetectionsdk.handlers.PermissionHelper;
import com.evnefen.livenessdetectionsdk.livenessdetection.ChallengeManager;
import com.evnefen.livenessdetectionsdk.models.FaceDetectionModel;
import com.evnefen.livenessdetectionsdk.models.OzLivenessResponseModel;
import com.evnefen.livenessdetectionsdk.utils.bitmapHolder;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceLandmark;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import remoteapi.RemoteApiServer;

/**
 * The liveness run behind the licence, with camera frames coming through CameraPreview's own
 * listener as CameraFragment wires it, and the scene in front of the camera set per frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LivenessFlowTest.CameraDeviceShadow.class)
public class LivenessFlowTest {
    /**
     * Robolectric's camera device posts the session callback to the handler as given; a real
     * device takes a null handler as the calling thread's looper, as CameraPreview expects.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class CameraDeviceShadow extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
                throws CameraAccessException {
            // Looper.myLooper() is the caller's looper, so the session callback runs on the thread
            // that asked for the session.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    /**
     * The faces differ only in smile and eye-open probability: neutral is 0.1 and 0.9, smile is
     * 0.9 and 0.9, eyes closed is 0.1 and 0.05. All share one box, 100 wide and 120 high.
     */
    static final FirebaseVisionFace NEUTRAL = face(0.1f, 0.9f);
    static final FirebaseVisionFace SMILE = face(0.9f, 0.9f);
    static final FirebaseVisionFace EYES_CLOSED = face(0.1f, 0.05f);
    static final String LICENCE_ERROR = "Error occurred while validating license.";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each list records one kind of outcome: models from onLivenessDetected, failures from
     * onFailure, and channel answers from AnswerRecorder.
     */
    final List<FaceDetectionModel> models = new ArrayList<>();
    final List<String> failures = new ArrayList<>();
    final List<String> answers = new ArrayList<>();
    DetectionActivity activity;
    CameraFragment fragment;

    static FirebaseVisionFace face(float smile, float eyesOpen) {
        return face(smile, eyesOpen, new Rect(40, 40, 140, 160));
    }

    static FirebaseVisionFace face(float smile, float eyesOpen, Rect box) {
        // Both eyes get the same open probability. The three landmarks are given by type only.
        return new FirebaseVisionFace(box, smile, eyesOpen, eyesOpen, 0, 0,
                new FirebaseVisionFaceLandmark(FirebaseVisionFaceLandmark.LEFT_EYE),
                new FirebaseVisionFaceLandmark(FirebaseVisionFaceLandmark.RIGHT_EYE),
                new FirebaseVisionFaceLandmark(FirebaseVisionFaceLandmark.MOUTH_BOTTOM));
    }

    @Before
    public void setUp() {
        EvnefenLivenessDetection.instance = null;
        EvnefenLicensing.instance = null;
        LicenseManager.licenseDetails = null;
        LicenseManager.currentLicense = null;
        FaceDetectionContext.instance = null;
        // The challenge list and the detector scene are static. Clearing them means no test starts
        // with challenges or faces left by another.
        ChallengeManager.challenges.clear();
        FirebaseVisionFaceDetector.scene.clear();
        // The package manager is made to report a camera.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Ids 0 and 1 are the indices that CameraFacing gives Back and Front.
        for (String id : new String[]{"0", "1"}) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            // Two YUV sizes are offered; cameraReadsASupportedSize... shows the preview's reader
            // settles on 320x240.
            shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                    StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480))
                            .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                            .addOutputSize(ImageFormat.YUV_420_888, new Size(320, 240)).build());
            shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
            shadowOf(cameraManager).addCamera(id, characteristics);
        }
    }

    @After
    public void tearDown() {
        RemoteApiServer.stop();
    }

    /**
     * An app's activity calls the SDK with a listener that keeps what it is handed.
     */
    void callSdk(boolean training, boolean passive) {
        // A plain activity hosts the SDK call, so this path does not depend on MainActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EvnefenLivenessDetection detection = EvnefenLivenessDetection.getInstance(host);
        detection.setListener(new EvnefenLivenessDetectionInterface() {
            @Override
            public void onLivenessDetected(FaceDetectionModel model) {
                models.add(model);
            }

            @Override
            public void onFailure(String message) {
                failures.add(message);
            }
        });
        detection.startLivenessDetection("licence", host, training, passive, CameraFacing.Front);
    }

    /**
     * The SDK is called; the started DetectionActivity refuses the licence.
     */
    void startThroughSdk(boolean training, boolean passive) {
        callSdk(training, passive);
        openStartedActivity();
        // The run carries on after this failure. The list is cleared so later assertions see only
        // what follows.
        assertEquals(Collections.singletonList(LICENCE_ERROR), failures);
        failures.clear();
    }

    /**
     * The Dart side calls detectLiveness; the licence refusal is the call's first answer.
     */
    void startThroughMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("com.betaan.poc",
                new MethodCall("detectLiveness", Collections.singletonMap("license", "licence")),
                new AnswerRecorder(answers));
        openStartedActivity();
        // AnswerRecorder writes the refusal with code Error, followed by the licence message.
        assertEquals(Collections.singletonList("Error: " + LICENCE_ERROR), answers);
        answers.clear();
    }

    /**
     * Creates the started activity as Android does, then starts behind the licence and gives the
     * preview its surface.
     */
    void openStartedActivity() {
        // getNextStartedActivity returns the intent launched by the SDK or by the channel call.
        // Building with it means getIntent() in DetectionActivity returns that intent.
        activity = Robolectric.buildActivity(DetectionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        DetectionActivity.showCameraFragment(activity);
        // Running the posted work lets the fragment be found by its container id on the next line.
        idle(0);
        fragment = (CameraFragment) activity.getFragmentManager().findFragmentById(R.id.detectionLayout);
        // A texture is set on the view and the listener is called by hand with the view's size,
        // doing what the system does when the surface becomes available.
        SurfaceTexture texture = new SurfaceTexture(0);
        fragment.cameraView.setSurfaceTexture(texture);
        fragment.cameraView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture,
                fragment.cameraView.getWidth(), fragment.cameraView.getHeight());
        idle(0);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds: the challenge timer ticks on the camera's
     * background thread and posts to the main one.
     */
    static void awaitMain(BooleanSupplier condition) throws InterruptedException {
        // Bounded to 5 s and returns without failing, leaving the assertion after it to report a
        // timeout.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle(0);
            Thread.sleep(2);
        }
    }

    /**
     * Puts the faces in front of the camera, draws one camera frame and waits until it is analyzed.
     */
    void frame(FirebaseVisionFace... faces) throws InterruptedException {
        // The scene is replaced rather than appended, so faces from the previous frame never carry
        // over.
        FirebaseVisionFaceDetector.scene.clear();
        FirebaseVisionFaceDetector.scene.addAll(Arrays.asList(faces));
        Surface surface = fragment.preview.imageReader.getSurface();
        // Posting a canvas to the image reader's surface produces one image, which reaches the
        // fragment's listener just as a camera frame would.
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.GRAY);
        surface.unlockCanvasAndPost(canvas);
        long deadline = System.currentTimeMillis() + 5000;
        // First waits, without idling, for the image thread to set busy. Then it idles the main
        // looper until releaseImage clears busy. Both waits share one 5 s deadline.
        while (!fragment.busy && System.currentTimeMillis() < deadline) {
            Thread.sleep(1);
        }
        assertTrue("frame not analyzed", fragment.busy);
        while (fragment.busy && System.currentTimeMillis() < deadline) {
            idle(0);
            Thread.sleep(1);
        }
        assertFalse("frame not released", fragment.busy);
    }

    String scanText() {
        return fragment.overlay.scanTextView.getText().toString();
    }

    /**
     * Does whichever challenge the screen asks for, then returns to a neutral face.
     */
    void doAskedChallenge() throws InterruptedException {
        // A neutral frame makes the screen ask for a challenge; only Smile or closing both eyes is
        // accepted here. The matching face follows, then a neutral one, after which the success
        // text is shown.
        frame(NEUTRAL);
        String asked = scanText();
        assertTrue(asked, asked.equals("Smile") || asked.equals("Close both eyes"));
        frame(asked.equals("Smile") ? SMILE : EYES_CLOSED);
        frame(NEUTRAL);
        assertEquals("Nice! You got it", scanText());
        idle(2100);
    }

    void passChallengesAndTakeSelfie() throws InterruptedException {
        // Two challenges are passed, then a neutral frame starts the selfie. 3.1 s then covers the
        // 3, 2, 1 countdown that selfieCountdownShowsThreeTwoOne checks.
        frame(NEUTRAL);
        doAskedChallenge();
        doAskedChallenge();
        frame(NEUTRAL);
        assertEquals("Taking selfie...", scanText());
        idle(3100);
    }

    @Test
    public void bothChallengesThenOneFaceAnswerTheDartCallWithTheSavedSelfie() throws Exception {
        startThroughMainActivity();
        passChallengesAndTakeSelfie();
        // This frame after the countdown has a single face and finishes the run.
        frame(NEUTRAL);

        assertEquals(1, answers.size());
        JSONObject json = new JSONObject(answers.get(0));
        assertTrue(json.getBoolean("isAlive"));
        // The path must name an existing file, which shows the selfie was written to storage.
        assertTrue(new File(json.getString("selfieImagePath")).isFile());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void severalFacesOrNoneDuringAChallengeShowTheirMessageAndRestartIt() throws Exception {
        startThroughSdk(false, false);
        frame(NEUTRAL);
        // Two faces during a challenge show the several-faces text on a red background. The next
        // single face gets a challenge again, and an empty frame shows the keep-in-frame text.
        frame(NEUTRAL, NEUTRAL);
        assertEquals("More than once face detected", scanText());
        assertEquals(app.getColor(R.color.red), ((ColorDrawable) fragment.overlay.scanTextView.getBackground()).getColor());
        frame(NEUTRAL);
        assertTrue(scanText().equals("Smile") || scanText().equals("Close both eyes"));
        frame();
        assertEquals("Please keep face in frame", scanText());
        frame(NEUTRAL);
        assertTrue(scanText().equals("Smile") || scanText().equals("Close both eyes"));
        assertTrue(models.isEmpty());
    }

    @Test
    public void noChallengeDoneWithin15SecondsAnswersNotAlive() throws Exception {
        startThroughMainActivity();
        frame(NEUTRAL);
        // The timer shows 15 s after the first frame. After 14 s nothing has been answered; after
        // 1.1 s more, the run ends as not alive.
        String label = "Time remaining:\n 15s";
        awaitMain(() -> fragment.analyzer.timerLabel.getText().toString().equals(label));
        assertEquals(label, fragment.analyzer.timerLabel.getText().toString());
        idle(14000);
        assertTrue(answers.isEmpty());
        idle(1100);
        awaitMain(() -> !answers.isEmpty());

        assertEquals(1, answers.size());
        JSONObject json = new JSONObject(answers.get(0));
        assertFalse(json.getBoolean("isAlive"));
        // Even the not-alive answer carries a selfieImagePath, here this fixed literal rather than
        // a saved file.
        assertEquals("janedoe", json.getString("selfieImagePath"));
    }

    @Test
    public void selfieCountdownShowsThreeTwoOne() throws Exception {
        startThroughSdk(false, false);
        frame(NEUTRAL);
        doAskedChallenge();
        doAskedChallenge();
        frame(NEUTRAL);
        // idle(0) shows the first countdown number. Each further second lowers it by one.
        idle(0);
        assertEquals("3", fragment.overlay.countdownView.getText().toString());
        idle(1000);
        assertEquals("2", fragment.overlay.countdownView.getText().toString());
        idle(1000);
        assertEquals("1", fragment.overlay.countdownView.getText().toString());
    }

    @Test
    public void trainingKeepsTheChallengeFramesAndClearsTheRecognizerFolder() throws Exception {
        for (int i = 1; i <= 6; i++) {
            // bitmapHolder's fields img1 to img6 are reached by reflection and set to null. Any
            // non-null value afterwards must therefore come from this run.
            bitmapHolder.class.getField("img" + i).set(bitmapHolder.instance, null);
        }
        startThroughSdk(true, false);
        File folder = new File(activity.getApplicationInfo().dataDir, "facerecognizer");
        // The folder and a file inside it are created before the run, so the test can show that
        // training deletes the whole folder.
        assertTrue(folder.mkdirs() && new File(folder, "face.png").createNewFile());
        passChallengesAndTakeSelfie();
        frame(NEUTRAL);

        assertTrue(models.get(0).isAlive);
        for (int i = 1; i <= 6; i++) {
            assertNotNull("img" + i, bitmapHolder.class.getField("img" + i).get(bitmapHolder.instance));
        }
        assertFalse(folder.exists());
    }

    /**
     * A passive run whose camera shows the given picture.
     */
    FaceDetectionModel passiveRun(Bitmap picture) throws Exception {
        models.clear();
        ChallengeManager.challenges.clear();
        startThroughSdk(false, true);
        // Replacing the view makes every bitmap taken from cameraView a copy of the given picture.
        fragment.cameraView = new TextureView(activity) {
            @Override
            public Bitmap getBitmap() {
                // A fresh copy is made on each call, so picture itself is never handed out.
                return picture.copy(Bitmap.Config.ARGB_8888, false);
            }
        };
        passChallengesAndTakeSelfie();
        long deadline = System.currentTimeMillis() + 10000;
        // AuthLivenessTask sets captureReady on its own thread after the remote answer, so this
        // polls the flag without idling the looper. The next frame then finishes the run.
        while (!fragment.analyzer.captureReady && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        frame(NEUTRAL);
        assertEquals(1, models.size());
        return models.get(0);
    }

    static Bitmap picture(boolean detailed) {
        int[] pixels = new int[64 * 64];
        for (int i = 0; i < pixels.length; i++) {
            // A detailed picture has 8x8 squares: column block (i % 64) / 8 plus row block i / 512
            // decides the colour. Pixel 0 is white, pixel 8 dark grey and pixel 512 dark grey. A
            // flat picture is dark grey throughout.
            pixels[i] = detailed && ((i % 64) / 8 + i / 512) % 2 == 0 ? Color.WHITE : Color.DKGRAY;
        }
        return Bitmap.createBitmap(pixels, 64, 64, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void passiveLivenessTakesTheRemoteApiAnswer() throws Exception {
        RemoteApiServer.start();
        // The checkered picture is answered alive with confidence 1.0, the flat one not alive with
        // 0.0.
        FaceDetectionModel alive = passiveRun(picture(true));
        assertTrue(alive.isAlive);
        assertEquals(1.0, alive.confidence, 0.001);

        FaceDetectionModel flat = passiveRun(picture(false));
        assertFalse(flat.isAlive);
        assertEquals(0.0, flat.confidence, 0.001);
    }

    @Test
    public void passiveLivenessWithTheServerDownEndsTheRunWithTheFailure() throws Exception {
        // No RemoteApiServer is started here, so the check after one challenge fails.
        // AuthLivenessTask then posts the failure, which ends the run and finishes the activity.
        startThroughSdk(false, true);
        frame(NEUTRAL);
        doAskedChallenge();
        awaitMain(() -> !failures.isEmpty());
        assertEquals(1, failures.size());
        assertTrue(activity.isFinishing());
        assertTrue(models.isEmpty());
    }

    @Test
    public void aSelfieWithNoFaceOrAFailedFaceCheckEndsTheRunWithTheFailure() throws Exception {
        startThroughSdk(false, false);
        passChallengesAndTakeSelfie();
        // A selfie frame with no face ends the run with that failure.
        frame();
        assertEquals(Collections.singletonList("No face detected"), failures);
        assertTrue(activity.isFinishing());

        // Both detector failure listeners, for the whole detector and for a single face, are
        // checked, each on a new run. The exception's message reaches the SDK listener and the
        // activity finishes.
        for (boolean perFace : new boolean[]{false, true}) {
            failures.clear();
            startThroughSdk(false, false);
            FaceDetectionContext context = new FaceDetectionContext(app);
            // The run's result handler becomes the context's listener, so failures reach the SDK
            // listener through it.
            context.listener = (LivenessResultHandler) fragment.analyzer.callback;
            FaceCropHelper helper = new FaceCropHelper(context);
            helper.resultHandler = new FaceResultHandler(context);
            Exception failure = new Exception("Detector closed");
            if (perFace) {
                new DetectionFailureListener(new FaceDetectionSuccessListener(helper, null, null, null)).onFailure(failure);
            } else {
                new DetectorFailureListener(helper).onFailure(failure);
            }
            assertEquals(Collections.singletonList("Detector closed"), failures);
            assertTrue(activity.isFinishing());
        }
        assertTrue(models.isEmpty());
    }

    @Test
    public void deniedPermissionsEndTheRunWithTheFailure() {
        startThroughSdk(false, false);
        PermissionHelper.activity = activity;
        // One denied permission out of the two is enough to end the run.
        activity.onRequestPermissionsResult(1, PermissionHelper.getPermissions(),
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList("Required permissions not granted"), failures);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraReadsASupportedSizeAndErrorsBeforeOpeningCloseTheGivenCamera() throws Exception {
        startThroughSdk(false, false);
        // Of the offered YUV sizes, 640x480 and 320x240, the reader uses 320x240.
        assertEquals(new Size(320, 240), new Size(fragment.preview.imageReader.getWidth(), fragment.preview.imageReader.getHeight()));

        // A second preview on camera 1 never opens its own device. Its disconnect and error
        // callbacks receive the open fragment's device, which gets closed, while this preview's
        // own device stays null.
        CameraPreview unopened = new CameraPreview(activity, fragment.cameraView, 1);
        unopened.stateCallback.onDisconnected(fragment.preview.cameraDevice);
        unopened.stateCallback.onError(fragment.preview.cameraDevice, CameraDevice.StateCallback.ERROR_CAMERA_IN_USE);
        assertNull(unopened.cameraDevice);
        try {
            // createCaptureRequest on a closed device throws IllegalStateException. That exception
            // is how this test detects the close.
            fragment.preview.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            fail("camera left open");
        } catch (IllegalStateException closed) {
        }
    }

    @Test
    public void noConnectionReportsItWithoutOpeningTheCamera() {
        // With no active network the failure is reported straight away and no activity is started.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        callSdk(false, false);
        assertEquals(Collections.singletonList("No internet connection"), failures);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backKeyAnswersThatTheScreenClosedAndNothingAfter() throws Exception {
        startThroughMainActivity();
        frame(NEUTRAL);
        // Back answers once with the closed error. Even after the 15 s challenge time has passed,
        // no second answer follows.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Collections.singletonList("Error: Activity closed before completion"), answers);
        assertTrue(activity.isFinishing());
        idle(15100);
        awaitMain(() -> answers.size() > 1);
        assertEquals(1, answers.size());
    }

    @Test
    public void cropModeLetsOneFaceFinishTheCaptureAndSeveralShowTheirMessage() throws Exception {
        startThroughSdk(false, false);
        Bitmap selfie = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        FaceDetectionContext context = new FaceDetectionContext(app);
        // This FaceEventListener carries an alive 0.9 response and the selfie for
        // FaceResultHandler to read in crop mode.
        context.cameraListener = new FaceEventListener((LivenessResultHandler) fragment.analyzer.callback,
                new OzLivenessResponseModel("0.9", true, "0"), selfie);
        FaceCropHelper helper = new FaceCropHelper(context);
        helper.mode = DetectionMode.Crop;
        helper.resultHandler = new FaceResultHandler(context);
        FirebaseVisionFaceDetectorOptions options = new FirebaseVisionFaceDetectorOptions.Builder().build();

        // Two faces in both the scene and the list show the several-faces message, and no model is
        // made.
        FirebaseVisionFaceDetector.scene.addAll(Arrays.asList(NEUTRAL, NEUTRAL));
        new FaceDetectionSuccessListener(helper, selfie, options, selfie).onSuccess(new ArrayList<>(FirebaseVisionFaceDetector.scene));
        idle(0);
        assertEquals("More than one face detected", scanText());
        assertTrue(models.isEmpty());

        FirebaseVisionFaceDetector.scene.remove(1);
        fragment.overlay.scanTextView.setText("");
        // With one face left in the scene but two in the list passed in, the message still shows
        // and no model is made.
        FirebaseVisionFace unseenOnSecondLook = face(0.1f, 0.9f, new Rect(180, 200, 280, 320));
        new FaceDetectionSuccessListener(helper, selfie, options, selfie).onSuccess(Arrays.asList(unseenOnSecondLook, NEUTRAL));
        idle(0);
        assertEquals("More than one face detected", scanText());
        assertTrue(models.isEmpty());

        // With one face in both the list and the scene, the capture finishes with the response's
        // values: alive, confidence 0.9.
        new FaceDetectionSuccessListener(helper, selfie, options, selfie).onSuccess(new ArrayList<>(FirebaseVisionFaceDetector.scene));
        idle(0);
        assertEquals(1, models.size());
        assertTrue(models.get(0).isAlive);
        assertEquals(0.9, models.get(0).confidence, 0.001);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraScreenShowsTheDimmedOverlayWithItsCapsuleHole() {
        startThroughSdk(false, false);
        android.view.View cutout = fragment.getView().findViewById(R.id.circleOverlay);
        Bitmap shown = Bitmap.createBitmap(cutout.getWidth(), cutout.getHeight(), Bitmap.Config.ARGB_8888);
        cutout.draw(new Canvas(shown));

        // Alpha 80 near the corner is the dimmed area, and alpha 0 at the centre is the capsule
        // hole.
        assertEquals(80, Color.alpha(shown.getPixel(2, 2)));
        assertEquals(0, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
        assertTrue(fragment.overlay.scanTextView.isShown());
        assertTrue(fragment.analyzer.timerLabel.isShown());
    }
}
