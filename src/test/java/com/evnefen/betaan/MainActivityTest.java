/*
 * Checks the answers on MainActivity's com.betaan.poc channel under Robolectric. Each test first
 * clears the licensing and comparison singletons, then builds a fresh MainActivity. A test either
 * sends a method call through the Flutter engine's binary messenger or sets localResult and calls
 * a return method directly. In both routes every answer reaches the answers list through
 * AnswerRecorder. The assertions therefore compare strings: a success's own string, or an error
 * written as code, colon, message.
 */
package com.evnefen.betaan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.evnefen.licensing.EvnefenLicensing;
import com.evnefen.livenessdetectionsdk.EvnefenFacialComparison;
import com.evnefen.livenessdetectionsdk.models.FaceCompareModel;
import com.evnefen.livenessdetectionsdk.models.FaceDetectionModel;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * MainActivity in its Flutter host: the channel's calls and their answers.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final List<String> answers = new ArrayList<>();
    MainActivity main;

    @Before
    public void setUp() {
        // Both instances are static fields. An instance left over from an earlier test would
        // otherwise carry its state into this one.
        EvnefenLicensing.instance = null;
        EvnefenFacialComparison.instance = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A single recorder is shared by call() and by the tests that set localResult, so both routes
     * fill the same list.
     */
    final MethodChannel.Result result = new AnswerRecorder(answers);

    void call(String method, Map<String, Object> arguments) {
        main.getFlutterEngine().getDartExecutor().getBinaryMessenger().send("com.betaan.poc",
                new MethodCall(method, arguments), result);
    }

    @Test
    public void compareFacesWithTheLicenceRefusedAnswersTheLicenceError() {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("license", "not a licence");
        arguments.put("firstImagePath", "/no/such/first.png");
        arguments.put("secondImagePath", "/no/such/second.png");
        call("compareFaces", arguments);
        // The answer is the licence error rather than a missing-file error, even though neither
        // image path exists. The "Error: " prefix shows the error code is Error.
        assertEquals(List.of("Error: Error occurred while validating license."), answers);
    }

    @Test
    public void aMissingImagePathIsAnsweredAsTheHandlerError() {
        // With the image paths missing, the error code is lower-case error, unlike the licence
        // refusal. Only the prefix is checked, because the message text is not fixed here.
        call("compareFaces", Map.of("license", "not a licence"));
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("error: "));
    }

    @Test
    public void aSelfieThatCannotBeSavedIsAnsweredAsAnError() throws Exception {
        // A regular temporary file is made the parent of the external storage directory. Nothing
        // can be created beneath a file, so saving the selfie fails.
        File notAFolder = File.createTempFile("storage", ".txt");
        ShadowEnvironment.setExternalStorageDirectory(notAFolder.toPath().resolve("storage"));
        // localResult is the Result that the return methods answer to. Setting it lets them be
        // called without first sending a channel call.
        main.localResult = result;
        // A 4x4 alive selfie with confidence 0.9 is returned. Only the error prefix is asserted,
        // not the message.
        main.returnDetectionModel(new FaceDetectionModel(true, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "face", 0.9));
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("Error: "));
    }

    @Test
    public void comparisonAnswerIsTheModelJsonWithoutItsImages() throws Exception {
        main.localResult = result;
        FaceCompareModel model = new FaceCompareModel();
        model.Result = true;
        model.Confidence = "0.97";
        model.Percentage = "97.0";
        model.message = "The faces match.";
        // An image is set only so the test can show that the JSON answer leaves it out.
        model.firstOriginalImage = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        main.returnCompareModel(model);

        JSONObject json = new JSONObject(answers.get(0));
        assertTrue(json.getBoolean("Result"));
        assertEquals("0.97", json.getString("Confidence"));
        assertEquals("97.0", json.getString("Percentage"));
        assertEquals("The faces match.", json.getString("message"));
        assertFalse(json.has("firstOriginalImage"));
    }
}
