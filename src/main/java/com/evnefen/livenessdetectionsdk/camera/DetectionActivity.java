/*
 * Runs one liveness screen. onCreate sets up a full-screen layout, validates the license as a
 * Biometrics SDK, makes sure camera permissions are granted through PermissionHelper, and then
 * adds a CameraFragment. Results come back through onLivenessResponse. License rejection, denied
 * permissions and the back key are reported through the EvnefenLivenessDetection listener.
 * PermissionHelper carries static state between onCreate and onRequestPermissionsResult: the
 * activity, the onGranted runnable, and a granted flag that skips later checks.
 */
package com.evnefen.livenessdetectionsdk.camera;

import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evnefen.licensing.EvnefenLicensing;
import com.evnefen.licensing.EvnefenLicensingInterface;
import com.evnefen.licensing.enums.SDKType;
import com.evnefen.livenessdetectionsdk.R;
import com.evnefen.livenessdetectionsdk.EvnefenLivenessDetection;
import com.evnefen.livenessdetectionsdk.handlers.PermissionHelper;
import com.evnefen.livenessdetectionsdk.models.FaceDetectionModel;
import com.evnefen.livenessdetectionsdk.models.OzLivenessResponseModel;
import com.evnefen.livenessdetectionsdk.utils.Watermarker;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Hosts the camera fragment for one liveness run. The license, flags and camera index come from
 * the intent extras set by EvnefenLivenessDetection.
 */
public class DetectionActivity extends AppCompatActivity {

    /**
     * Set again in each onCreate; because it is static it outlives this activity.
     */
    public static Context appContext;
    public String license;
    /**
     * When true, onLivenessResponse watermarks the image before delivering it; it starts false.
     */
    public boolean applyBitmapProcessing = false;
    /**
     * From the doTraining extra. When true, onLivenessResponse deletes the facerecognizer
     * directory under the app's data directory.
     */
    public boolean doTraining = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liveness_detection_activity);
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        WindowManager.LayoutParams winParams = w.getAttributes();
        // Clearing the translucent-status flag together with the stable full-screen layout flags
        // lets the layout draw behind the status bar.
        winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        w.setAttributes(winParams);
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        appContext = getApplicationContext();

        license = getIntent().getStringExtra("evnefenLicense");
        doTraining = getIntent().getBooleanExtra("doTraining", false);


        // Validation is asynchronous, and the camera appears only after a positive answer. A
        // rejection or error goes to the liveness listener, and this screen is not finished.
        EvnefenLicensing.getInstance(this).validateLicense(license, SDKType.Biometrics, new EvnefenLicensingInterface() {

            @Override
            public void onFailure(String message) {
                EvnefenLivenessDetection.getInstance(DetectionActivity.this).getListener().onFailure(message);
            }

            @Override
            public void onLicenseVerified(Boolean isVerified, String message) {
                if (isVerified) {
                    // Stored before permissions are requested, so onRequestPermissionsResult can
                    // open the camera once the user grants them.
                    PermissionHelper.onGranted = new Runnable() {
                        @Override
                        public void run() {
                            DetectionActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    showCameraFragment(DetectionActivity.this);
                                }
                            });
                        }
                    };
                    PermissionHelper.activity = DetectionActivity.this;
                    boolean bPermissionGranted = false;
                    // Once any run has found all permissions granted, the static flag skips the
                    // check on later runs.
                    if (PermissionHelper.granted) {
                        bPermissionGranted = true;
                    } else {
                        String[] permissions = PermissionHelper.getPermissions();

                        boolean allPermissionsGranted = true;
                        // Every permission is checked. If even one is missing, the whole set is
                        // requested again with request code 1.
                        for (String permission : permissions) {
                            if(ContextCompat.checkSelfPermission(PermissionHelper.activity, permission) != PackageManager.PERMISSION_GRANTED) {
                                allPermissionsGranted = false;
                            }
                        }
                        if (!allPermissionsGranted) {
                            ActivityCompat.requestPermissions(PermissionHelper.activity, PermissionHelper.getPermissions(),
                                                                        1);
                        } else {
                            PermissionHelper.granted = true;
                            bPermissionGranted = true;
                        }
                    }
                    // The 'Runnable' will be called by the 'Main Thread' from 'onRequestPermissionsResult' - IF the permissions have been granted.
                    if (bPermissionGranted) {
                        // runOnUiThread places the fragment change on the main thread whichever
                        // thread the licensing callback uses, and runs it at once if already
                        // there.
                        DetectionActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                showCameraFragment(DetectionActivity.this);
                            }
                        });
                    }

                } else {
                    EvnefenLivenessDetection.getInstance(DetectionActivity.this).getListener().onFailure(message);
                }
            }
        });
    }

    public static void showCameraFragment(DetectionActivity act) {
        act.addCameraFragment();
    }

    /**
     * Read from the intent on each call, defaulting to false.
     */
    public boolean isPassiveLiveness() {
        return getIntent().getBooleanExtra("doPassiveLiveness", false);
    }

    public final void addCameraFragment() {
        // The cameraId extra defaults to 1 when it is absent. The fragment is put on the back
        // stack under the name preview.
        CameraFragment fragment = new CameraFragment(getIntent().getIntExtra("cameraId", 1));
        FragmentManager manager = getFragmentManager();
        manager.beginTransaction().replace(R.id.detectionLayout, fragment)
                .addToBackStack("preview").commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key counts as a failure: the listener is told before the screen finishes, and
        // the key is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EvnefenLivenessDetection.getInstance(this).getListener().onFailure("Activity closed before completion");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            ArrayList<Integer> denied = new ArrayList<>();
            // Any denied result, whatever the request code, reports the failure to the listener
            // and finishes the stored activity. An empty grantResults array counts as all granted
            // and runs onGranted.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    denied.add(result);
                }
            }
            if (!denied.isEmpty()) {
                throw new Exception("Required permissions not granted");
            }
            if (PermissionHelper.onGranted != null) {
                PermissionHelper.onGranted.run();
            }
        } catch (Exception e) {
            EvnefenLivenessDetection.getInstance(this).getListener().onFailure(e.getMessage());
            PermissionHelper.activity.finish();
            e.printStackTrace();
        }
    }

    public boolean isTraining() {
        return doTraining;
    }

    /**
     * Delivers the final result in this order: optional watermark, training file cleanup, usage
     * count increment, then setModel, which hands the model to the listener before the activity
     * finishes. A screen that is already closing has answered (back key, failure) and delivers
     * nothing more, such as a later challenge timeout.
     */
    public void onLivenessResponse(OzLivenessResponseModel response, @Nullable Bitmap image) {
        if (isFinishing()) return;
        final EvnefenLivenessDetection instance = EvnefenLivenessDetection.getInstance(this);
        // A new random UUID for each delivered result.
        String faceId = UUID.randomUUID().toString();
        // With processing off, the image passes through unchanged, including a null image.
        Bitmap result = applyBitmapProcessing ? (new Watermarker(this)).applyWatermark(image) : image;
        if (doTraining) {
            File imageDir = new File(this.getApplicationInfo().dataDir + File.separator + "facerecognizer");
            // Files are deleted one level deep only, and the directory delete succeeds only if the
            // directory is then empty.
            if (imageDir.isDirectory() && imageDir.listFiles() != null) {
                for (File image_file: imageDir.listFiles()) {
                    image_file.delete();
                }
                imageDir.delete();
            }
        }
        EvnefenLicensing.getInstance(this).incrementCount();
        // liveness_confidence is a string. A null or non-numeric value makes parseDouble throw
        // before setModel and finish run.
        instance.setModel(
                new FaceDetectionModel(
                        response.liveness_result,
                        result,
                        faceId,
                        Double.parseDouble(response.liveness_confidence)
                )
        );
        finish();
    }


}
