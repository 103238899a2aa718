/*
 * Runs FaceCompareTask end to end and checks what reaches the listener. setUp starts
 * RemoteApiServer, puts one face box in the detector's scene and installs a listener on
 * EvnefenFacialComparison that stores either callback's argument in outcome. compare starts the
 * task and pumps the main looper until outcome is set, so callbacks posted to the main thread are
 * delivered. A FaceCompareModel in outcome means success and a String means failure. tearDown
 * stops the server after each test.
 */
package com.evnefen.livenessdetectionsdk.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;

import com.evnefen.livenessdetectionsdk.EvnefenFacialComparison;
import com.evnefen.livenessdetectionsdk.EvnefenFacialComparisonInterface;
import com.evnefen.livenessdetectionsdk.models.FaceCompareModel;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import remoteapi.RemoteApiServer;

/**
 * FaceCompareTask behind the licence, against the remote API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceCompareTaskTest {
    /**
     * Holds a FaceCompareModel from onFaceCompared or a String from onFailure; null means no
     * callback yet, so compare resets it before each run.
     */
    Object outcome;

    @Before
    public void setUp() throws Exception {
        RemoteApiServer.start();
        FirebaseVisionFaceDetector.scene.clear();
        // The detector reports the faces in scene for every image it is given, so both images of a
        // comparison yield this one box.
        FirebaseVisionFaceDetector.scene.add(new FirebaseVisionFace(new Rect(40, 40, 140, 160), 0.1f, 0.9f, 0.9f, 0, 0));
        EvnefenFacialComparison.listener = new EvnefenFacialComparisonInterface() {
            @Override
            public void onFaceCompared(FaceCompareModel model) {
                outcome = model;
            }

            @Override
            public void onFailure(String message) {
                outcome = message;
            }
        };
    }

    @After
    public void tearDown() {
        RemoteApiServer.stop();
    }

    Object compare(Bitmap first, Bitmap second) throws InterruptedException {
        // Uses a non-empty licence so that only the failure tests hit the licence check.
        return compare("licence", first, second);
    }

    Object compare(String licence, Bitmap first, Bitmap second) throws InterruptedException {
        outcome = null;
        new FaceCompareTask(RuntimeEnvironment.getApplication(), licence).execute(new Bitmap[]{first, second});
        // Polls for up to 10 seconds: idle() runs work posted to the paused main looper and the
        // sleep gives the task's worker thread time, and a timeout fails the assertion with "no
        // outcome".
        long deadline = System.currentTimeMillis() + 10000;
        while (outcome == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no outcome", outcome);
        return outcome;
    }

    /**
     * Builds a 200 by 240 checkerboard with cells of square pixels; with square 20, pixel (25, 5)
     * gives 25/20 + 5/20 = 1, which is odd, so it is black.
     */
    static Bitmap image(int square) {
        Bitmap image = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 200; x++) {
                image.setPixel(x, y, (x / square + y / square) % 2 == 0 ? Color.WHITE : Color.BLACK);
            }
        }
        return image;
    }

    @Test
    public void twoCopiesOfOneFaceMatchAndDifferentFacesScoreLower() throws Exception {
        Bitmap face = image(20);
        // The copy has the same pixels but is a different object, so a perfect score cannot come
        // from comparing one Bitmap instance with itself.
        FaceCompareModel same = (FaceCompareModel) compare(face, face.copy(Bitmap.Config.ARGB_8888, false));
        assertTrue(same.Result);
        assertEquals("100.0", same.Percentage);
        assertSame(same, EvnefenFacialComparison.model);
        assertSame(face, same.firstOriginalImage);
        assertEquals(180, same.firstCroppedImage.getWidth());
        assertEquals(200, same.secondCroppedImage.getHeight());
        assertNotNull(same.Confidence);
        assertNotNull(same.message);

        // A 7-pixel checkerboard against the 20-pixel one must fail the match and score below 90.
        FaceCompareModel different = (FaceCompareModel) compare(face, image(7));
        assertFalse(different.Result);
        assertTrue(different.Percentage, Double.parseDouble(different.Percentage) < 90);
    }

    @Test
    public void noFaceARefusalOrNoServerGoesToOnFailure() throws Exception {
        // An empty licence must be refused before any comparison result is reported.
        String refused = (String) compare("", image(20), image(20));
        assertTrue(refused, refused.contains("A licence is required."));

        // With an empty scene the detector finds no face, so the first image is rejected.
        FirebaseVisionFaceDetector.scene.clear();
        assertEquals("No face found in the first image.", compare(image(20), image(20)));

        FirebaseVisionFaceDetector.scene.add(new FirebaseVisionFace(new Rect(40, 40, 140, 160), 0.1f, 0.9f, 0.9f, 0, 0));
        // The face is restored first so that the server being down is the only reason for failure.
        RemoteApiServer.stop();
        assertTrue(compare(image(20), image(20)) instanceof String);
    }
}
