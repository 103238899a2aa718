/*
 * Shows a live camera2 preview on a TextureView and feeds YUV frames to an ImageReader listener.
 * setupTextureListener waits for the surface; open then picks a camera and a preview size and
 * opens the device. The onOpened handler of stateCallback builds a session that targets both the
 * preview surface and the reader, and CameraSessionCallback starts the repeating request.
 * imageAvailableListener must be set and startBackgroundThread run before open, because the reader
 * takes the listener and handler at that point. getDisplayRotation turns display and sensor
 * orientation into a Firebase ML rotation constant.
 */
package com.evnefen.livenessdetectionsdk.camera;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CameraPreview extends ContextWrapper {

    /**
     * Every path in open passes this size through swapDimensions, so its width is at least its
     * height. createCameraPreviewSession uses it as the SurfaceTexture buffer size.
     */
    public Size previewSize;
    public final TextureView textureView;
    public CameraManager cameraManager;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public ImageReader imageReader;
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    /**
     * Passed to the reader when open runs, so assigning it later has no effect on that reader. If
     * it is null, no frame callback is registered.
     */
    public ImageReader.OnImageAvailableListener  imageAvailableListener = null;
    public CaptureRequest.Builder  previewRequestBuilder;
    /**
     * Base angle in degrees for each display rotation, which getDisplayRotation adds to the sensor
     * orientation.
     */
    public static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    public String  cameraId;
    // index into the camera id list; anything other than 0 or 1 falls back to 0
    public int     cameraFacing;

    public CameraPreview(Context base, TextureView textureView, int cameraFacing) {
        super(base);
        this.textureView = textureView;
        this.cameraFacing = cameraFacing;
    }

    /**
     * On a device without the camera feature the thrown exception is caught and only printed, so
     * nothing opens. If the texture is already available when the listener is set, the listener is
     * called by hand, because the view will not report availability again.
     */
    public void setupTextureListener() {
        try {
            PackageManager packageManager = getPackageManager();
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                textureListener = new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                        try {
                            openCameraOnSurface(CameraPreview.this);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        // Returning false means the view does not release the SurfaceTexture
                        // itself when it is destroyed.
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                    }
                };
                textureView.setSurfaceTextureListener(textureListener);
                if (textureView.isAvailable()) {
                    textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(
                            textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
                }
            } else {
                throw new Exception("This device does not have a camera");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler made here is the one the image reader posts frames on. If open runs before this
     * method, the reader gets a null handler.
     */
    public void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    public final void open() throws CameraAccessException {
        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        String[] camDeviceList = cameraManager.getCameraIdList();
        cameraId = camDeviceList[cameraFacing == 1 ||
                                   cameraFacing == 0 ?
                cameraFacing :
                0];
        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
        StreamConfigurationMap configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] rawPreviewSizes = configurationMap.getOutputSizes(SurfaceTexture.class);
        // The view's current size drives every size choice below.
        final int height = textureView.getHeight();
        final int width = textureView.getWidth();
        List<Size> collectorSizes = new ArrayList<>();
        // Width over height of the view; for example, a 1080x2160 portrait view gives 0.5.
        float ratio = (float)width / height;
        //pick aspect ratio
        for(Size option : rawPreviewSizes) {
            // Camera sizes are compared in landscape order. A match has a height equal to its
            // width times the view ratio, its width covers the view height and its height covers
            // the view width. For example, 2160x1080 matches a 1080x2160 view.
            if(option.getHeight() == option.getWidth() * ratio) {
                if (option.getWidth() >= height && option.getHeight() >= width) {
                    collectorSizes.add(option);
                }
            }
        }
        Size size;
        float optionRatio;
        if(collectorSizes.size() > 0) {
            size = new Size(0, 0);
            //pick base screen dimensions if exists
            for (Size i: collectorSizes){
                // An exact match is the view size with its sides exchanged, such as 2160x1080 for
                // a 1080x2160 view.
                if (i.getWidth() == height && i.getHeight() == width) {
                    size = i;
                    break;
                }
            }
            //if doesn't exist, grab the last matching size
            if (size.getWidth() == 0 || size.getHeight() == 0) {
                size = collectorSizes.get(collectorSizes.size() - 1);
            }
            // A landscape size comes back unchanged, so previewSize keeps the camera's landscape
            // order.
            size = swapDimensions(size);
        } else {
            Size closestSize;
            //reset list because old list contains possible options for a ratio, not matching
            collectorSizes.clear();
            // 100 is the starting bound on the ratio gap. Any size whose gap is no worse than the
            // best so far is added, so the list holds a run of ever closer ratios rather than only
            // the closest one.
            float bestDistance = 100;
            if(rawPreviewSizes.length > 0) {
                for (Size option : rawPreviewSizes) { //get raw aspect ratio values, we'll scale them later.
                    // Height over width of the camera size. For example, 1920x1080 gives 0.5625, a
                    // gap of 0.0625 from a 0.5 view.
                    optionRatio = (float) option.getHeight() / (float) option.getWidth();
                    if (bestDistance >= Math.abs(optionRatio - ratio)) {
                        bestDistance = Math.abs(optionRatio - ratio);
                        collectorSizes.add(option);
                    }
                }
            }
            if(collectorSizes.size() > 0) {
                closestSize = new Size(0, 0);
                //same as before, but now with area dimensions
                bestDistance = 10000;
                float areaDistance;
                // ratio now holds the view area in units of 10000 pixels; for example, 1080x2160
                // gives 233.28.
                ratio = (height * width) / 10000f;
                for(Size option : collectorSizes) {
                    areaDistance = ratio - (float)option.getWidth() * (float) option.getHeight() / 10000f;
                    // Among the collected sizes, the one whose area is closest to the view's wins.
                    // Because the test is >=, a later equal gap replaces an earlier one.
                    if (bestDistance >= Math.abs(areaDistance)) {
                        bestDistance = Math.abs(areaDistance);
                        closestSize = option;
                    }
                }
                // Reached only when every area gap exceeds 10000 units. The first listed size is
                // then used without resizing the view.
                if(closestSize.getWidth() == 0 || closestSize.getHeight() == 0) {
                    size = swapDimensions(rawPreviewSizes[0]);
                } else {
                    closestSize = swapDimensions(closestSize);
                    //scale the view width to the preview aspect ratio and center it horizontally
                    float factorWidth = (float) height / ((float) closestSize.getWidth() / (float) closestSize.getHeight());
                    factorWidth = (float) Math.round(factorWidth);
                    size = closestSize;
                    textureView.setLayoutParams(new FrameLayout.LayoutParams((int) factorWidth, height));
                    // Half the difference from the screen width. For example, a 1215-wide view on
                    // a 1080 screen gives 67, which becomes a shift of -67.
                    int move = ((int) factorWidth - getResources().getDisplayMetrics().widthPixels) / 2;
                    // A wider view moves left and a narrower one right, by half the difference.
                    move = move * -1;
                    textureView.setTranslationX(move);
                }
            } else {
                // Reached when no ratio gap was within 100; the first listed size is used.
                size = swapDimensions(rawPreviewSizes[0]);
            }
        }
        previewSize = size;
        int imageFormat = ImageFormat.YUV_420_888;
        // The reader takes the smallest YUV size the camera supports, independent of previewSize,
        // with two buffers: a session rejects a reader size that the camera does not list.
        Size readerSize = Collections.min(Arrays.asList(configurationMap.getOutputSizes(imageFormat)),
                (a, b) -> a.getWidth() * a.getHeight() - b.getWidth() * b.getHeight());
        this.imageReader = ImageReader.newInstance(readerSize.getWidth(),
                readerSize.getHeight(),
                imageFormat,
                2);
        this.imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);

        // A null handler delivers device callbacks on the calling thread's looper.
        cameraManager.openCamera(cameraId, stateCallback, null);
    }

    /**
     * Both close the camera they are given, which may arrive before onOpened. onError clears
     * cameraDevice so CameraSessionCallback skips configuration. onDisconnected keeps the reference.
     */
    public final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            // Stored first, because createCameraPreviewSession and CameraSessionCallback both read
            // it.
            cameraDevice = camera;
            try {
                createCameraPreviewSession(CameraPreview.this);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            camera.close();
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }
    };

    public static void openCameraOnSurface(CameraPreview self) throws CameraAccessException {
        self.open();
    }

    /**
     * Needs cameraDevice from onOpened and previewSize and imageReader from open. Both surfaces
     * are targets of the same preview request, so the reader receives frames alongside the
     * preview.
     */
    public static void createCameraPreviewSession(CameraPreview self) throws CameraAccessException {
        SurfaceTexture surfaceTexture = self.textureView.getSurfaceTexture();
        surfaceTexture.setDefaultBufferSize(self.previewSize.getWidth(),self.previewSize.getHeight());
        Surface previewSurface = new Surface(surfaceTexture);
        Surface imageSurface = self.imageReader.getSurface();
        self.previewRequestBuilder = self.cameraDevice.createCaptureRequest(
                CameraDevice.TEMPLATE_PREVIEW);
        self.previewRequestBuilder.addTarget(previewSurface);
        self.previewRequestBuilder.addTarget(imageSurface);
        self.cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageSurface),
                                          new CameraSessionCallback(self),
                                          null);
    }

    /**
     * Returns a size whose width is at least its height. A portrait size is swapped, and a
     * landscape or square size is returned unchanged; for example, 1080x1920 becomes 1920x1080.
     */
    public final Size swapDimensions(Size targetSize) {
        Size finalSize = new Size(0,0);
        if(targetSize.getWidth() < targetSize.getHeight()) {
            finalSize = new Size(targetSize.getHeight(), targetSize.getWidth());
        }
        if(finalSize.getWidth() == 0 || finalSize.getHeight() == 0) {
            finalSize = targetSize;
        }
        return finalSize;
    }
    public TextureView.SurfaceTextureListener textureListener;

    /**
     * Needs cameraManager and cameraId from open. Adds the display base angle, the sensor
     * orientation and a fixed 270, then takes the result modulo 360. For example, ROTATION_0 (90)
     * with a 270 sensor gives 630, which is 270, so ROTATION_270.
     */
    public int getDisplayRotation(Activity activity) throws CameraAccessException {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int csr = ORIENTATIONS.get(rotation);

        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);  //Get Characteristics of Camera Device
        csr += cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION); // Total Sensor Rotation
        csr += 270;
        csr %= 360;
        switch (csr) {
            case 0:
                return FirebaseVisionImageMetadata.ROTATION_0;
            case 90:
                return FirebaseVisionImageMetadata.ROTATION_90;
            case 180:
                return FirebaseVisionImageMetadata.ROTATION_180;
            case 270:
                return FirebaseVisionImageMetadata.ROTATION_270;
            // A sum that is not a multiple of 90 falls back to ROTATION_0.
            default:
                return FirebaseVisionImageMetadata.ROTATION_0;
        }
    }

}
