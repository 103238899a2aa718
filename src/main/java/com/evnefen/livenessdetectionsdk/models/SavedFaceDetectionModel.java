package com.evnefen.livenessdetectionsdk.models;

import android.os.Environment;

import com.evnefen.livenessdetectionsdk.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A model returned to the client application with face detection information, the selfie is a file
 */
public class SavedFaceDetectionModel {

    public boolean isAlive = false;
    public String selfieImagePath;

    /**
     * Writes the selfie as a PNG to the root of external storage, named by the current time in
     * milliseconds. Two saves in the same millisecond share one name, so the second overwrites the
     * first.
     */
    public SavedFaceDetectionModel(FaceDetectionModel faceDetectionModel) throws IOException {
        this.isAlive = faceDetectionModel.isAlive;
        OutputStream outputStream = null;

        // toPngBytes recycles the selfie, so the Bitmap in faceDetectionModel cannot be drawn
        // after this. Without a selfie no file is written and the fallback path is reported.
        byte[] newPngImage = faceDetectionModel.getSelfie() == null ? null : BitmapUtils.toPngBytes(faceDetectionModel.getSelfie());
        String fileName = System.currentTimeMillis() + ".png";
        File newFile = new File(Environment.getExternalStorageDirectory() + "/" + fileName);
        try {
            if (newPngImage != null) {
                outputStream = new FileOutputStream(newFile);
                outputStream.write(newPngImage);
            }
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            // Without a written selfie no file exists, and the fallback path below is reported.
            if (newFile.exists()) {
                selfieImagePath = newFile.getPath();
            } else {
                // Otherwise a fixed relative path is stored, so selfieImagePath is never null.
                selfieImagePath = new File("janedoe").getPath();
            }
        }
    }
}
