/*
 * Connects a Flutter method channel to the liveness-detection and face-comparison SDK classes.
 * Each incoming call is stored in localCall and localResult, then dispatched by its method name.
 * The SDK listeners answer later through localResult, either with an "Error" reply carrying the
 * SDK's message or with a model serialised to a JSON string by Gson. For a comparison, both image
 * paths are decoded into bitmaps before the SDK is started.
 */
package com.evnefen.betaan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.evnefen.livenessdetectionsdk.EvnefenFacialComparison;
import com.evnefen.livenessdetectionsdk.EvnefenFacialComparisonInterface;
import com.evnefen.livenessdetectionsdk.EvnefenLivenessDetection;
import com.evnefen.livenessdetectionsdk.EvnefenLivenessDetectionInterface;
import com.evnefen.livenessdetectionsdk.enums.CameraFacing;
import com.evnefen.livenessdetectionsdk.models.FaceCompareModel;
import com.evnefen.livenessdetectionsdk.models.FaceDetectionModel;
import com.evnefen.livenessdetectionsdk.models.SavedFaceDetectionModel;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

public class MainActivity extends FlutterActivity {
  /**
   * Dart code must open a MethodChannel with this same name for its calls to reach the handler
   * below.
   */
  private static final String CHANNEL = "com.betaan.poc";
  /**
   * The handler and the SDK callbacks share this field, and every incoming call replaces it, so a
   * callback replies on the Result of the most recent call.
   */
  MethodChannel.Result localResult;
  private MethodCall localCall;
  
  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);
    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL)
      .setMethodCallHandler(
        (call, result) -> {
          localResult = result;
          localCall = call;
          if (localCall.method.equals("captureIdentification")) {
            // Identification capture is not handled here.
          } else if (localCall.method.equals("detectLiveness")) {
            String licenseKey = localCall.argument("license");
            EvnefenLivenessDetection evnefenLivenessDetection = EvnefenLivenessDetection.getInstance(MainActivity.this);
            // The listener is set before detection starts. A failure replies with code "Error" and
            // the SDK's text, and a success goes through returnDetectionModel.
            evnefenLivenessDetection.setListener(new EvnefenLivenessDetectionInterface() {

              @Override
              public void onFailure(String s) {
                localResult.error("Error", s, null);
              }

              @Override
              public void onLivenessDetected(FaceDetectionModel faceDetectionModel) {
                returnDetectionModel(faceDetectionModel);
              }
            });

            evnefenLivenessDetection.startLivenessDetection(licenseKey, getApplicationContext(), false, false, CameraFacing.Front);
          } else  if (localCall.method.equals("compareFaces")) {
            String licenseKey = localCall.argument("license");
            String firstImagePath = localCall.argument("firstImagePath");
            String secondImagePath = localCall.argument("secondImagePath");

            // Both images are decoded on this thread before the comparison starts, and
            // BitmapFactory yields null for a file it cannot decode.
            Bitmap bitmap1 = pathToBitmap(firstImagePath);
            Bitmap bitmap2 = pathToBitmap(secondImagePath);
            EvnefenFacialComparison evnefenFacialComparison = EvnefenFacialComparison.getInstance(MainActivity.this);

            // The comparison listener follows the same reply pattern as the liveness one, with
            // success routed through returnCompareModel.
            evnefenFacialComparison.setListener(new EvnefenFacialComparisonInterface() {
              @Override
              public void onFaceCompared(FaceCompareModel faceCompareModel) {
                returnCompareModel(faceCompareModel);
              }

              @Override
              public void onFailure(String s) {
                localResult.error("Error", s, null);
              }
            });

            evnefenFacialComparison.startFacialComparison(licenseKey, getApplicationContext(), bitmap1, bitmap2);
          }
        }
      );
  }

  /**
   * Gson serialises the comparison model by reflection, and the resulting JSON string becomes the
   * channel's success value.
   */
  final void returnCompareModel(FaceCompareModel faceCompareModel) {
    Gson gson = new Gson();
    String json = gson.toJson(faceCompareModel);
    localResult.success(json);
  }

  /**
   * Exceptions here are logged and answered with error code "Error".
   */
  final void returnDetectionModel(FaceDetectionModel faceDetectionModel) {
    try {
      // The raw model is wrapped in SavedFaceDetectionModel before Gson runs, so the JSON carries
      // the wrapper's fields.
      SavedFaceDetectionModel savedFaceDetectionModel = new SavedFaceDetectionModel(faceDetectionModel);

      Gson gson = new Gson();
      String json = gson.toJson(savedFaceDetectionModel);
      
      localResult.success(json);
    } catch (Exception ex) {
      Log.d("SDK Error", String.valueOf(ex));
      // String.valueOf keeps the message non-null, so an exception without a message sends the
      // text "null".
      localResult.error("Error", String.valueOf(ex.getMessage()), null);
    }
  }

  /**
   * The File is used only for its absolute path, and the default options decode the image at full
   * size.
   */
  private Bitmap pathToBitmap(String imagePath) {
    File imgFile = new  File(imagePath);

    BitmapFactory.Options bmOptions = new BitmapFactory.Options();

    return BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bmOptions);
  }
}
