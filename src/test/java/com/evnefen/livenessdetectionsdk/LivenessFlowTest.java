package com.evnefen.livenessdetectionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import org.robolectric.RuntimeEnvironment;

import com.evnefen.licensing.EvnefenLicensing;
import com.evnefen.licensing.handlers.LicenseManager;
import com.evnefen.livenessdetectionsdk.camera.CameraFragment;
import com.evnefen.livenessdetectionsdk.camera.DetectionActivity;
import com.evnefen.livenessdetectionsdk.livenessdetection.ChallengeManager;
import com.evnefen.livenessdetectionsdk.models.FaceDetectionModel;
import com.evnefen.facedetectionsdk.FaceDetectionContext;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceLandmark;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * The liveness run behind the licence, with frames coming through CameraPreview's own listener.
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
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    static final FirebaseVisionFace NEUTRAL = face(0.1f, 0.9f);
    static final FirebaseVisionFace SMILE = face(0.9f, 0.9f);
    static final FirebaseVisionFace EYES_CLOSED = face(0.1f, 0.05f);

    final List<FaceDetectionModel> models = new ArrayList<>();
    final List<String> failures = new ArrayList<>();
    DetectionActivity activity;
    CameraFragment fragment;

    static FirebaseVisionFace face(float smile, float eyesOpen) {
        return new FirebaseVisionFace(new Rect(40, 40, 140, 160), smile, eyesOpen, eyesOpen, 0, 0,
                new FirebaseVisionFaceLandmark(FirebaseVisionFaceLandmark.LEFT_EYE),
                new FirebaseVisionFaceLandmark(FirebaseVisionFaceLandmark.RIGHT_EYE),
                new FirebaseVisionFaceLandmark(FirebaseVisionFaceLandmark.MOUTH_BOTTOM));
    }

    @Before
    public void setUp() throws Exception {
        EvnefenLivenessDetection.instance = null;
        EvnefenLicensing.instance = null;
        LicenseManager.licenseDetails = null;
        LicenseManager.currentLicense = null;
        FaceDetectionContext.instance = null;
        ChallengeManager.challenges.clear();
        FirebaseVisionFaceDetector.scene.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CameraManager cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        for (String id : new String[]{"0", "1"}) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            ShadowCameraCharacteristics shadow = shadowOf(characteristics);
            shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                    StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640, 480)).build());
            shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
            shadowOf(cameraManager).addCamera(id, characteristics);
        }
    }

    /**
     * Opens DetectionActivity as EvnefenLivenessDetection does, then starts behind the licence.
     */
    void start(boolean passive, boolean training) {
        Application app = RuntimeEnvironment.getApplication();
        EvnefenLivenessDetection.getInstance(app).setListener(new EvnefenLivenessDetectionInterface() {
            @Override
            public void onLivenessDetected(FaceDetectionModel model) {
                models.add(model);
            }

            @Override
            public void onFailure(String message) {
                failures.add(message);
            }
        });
        Intent intent = new Intent(app, DetectionActivity.class)
                .putExtra("evnefenLicense", "licence")
                .putExtra("doPassiveLiveness", passive)
                .putExtra("doTraining", training);
        activity = Robolectric.buildActivity(DetectionActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("Error occurred while validating license."), failures);
        failures.clear();
        DetectionActivity.showCameraFragment(activity);
        idle(0);
        fragment = (CameraFragment) activity.getFragmentManager().findFragmentById(R.id.detectionLayout);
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
     * Puts the faces in front of the camera, draws one camera frame and waits until it is analyzed.
     */
    void frame(FirebaseVisionFace... faces) throws InterruptedException {
        FirebaseVisionFaceDetector.scene.clear();
        FirebaseVisionFaceDetector.scene.addAll(Arrays.asList(faces));
        Surface surface = fragment.preview.imageReader.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.GRAY);
        surface.unlockCanvasAndPost(canvas);
        long deadline = System.currentTimeMillis() + 5000;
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
        frame(NEUTRAL);
        String asked = scanText();
        frame(asked.equals("Smile") ? SMILE : EYES_CLOSED);
        frame(NEUTRAL);
        assertEquals("Nice! You got it", scanText());
        idle(2100);
    }

    void passChallengesAndTakeSelfie() throws InterruptedException {
        frame(NEUTRAL);
        doAskedChallenge();
        doAskedChallenge();
        frame(NEUTRAL);
        assertEquals("Taking selfie...", scanText());
        idle(3100);
        frame(NEUTRAL);
    }

    @Test
    public void bothChallengesThenOneFaceGiveAnAliveModelWithSelfie() throws Exception {
        start(false, false);
        passChallengesAndTakeSelfie();
        assertEquals(1, models.size());
        assertTrue(models.get(0).isAlive);
        assertNotNull(models.get(0).selfie);
        assertTrue(activity.isFinishing());
    }
}
