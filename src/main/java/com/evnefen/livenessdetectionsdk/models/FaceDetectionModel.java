package com.evnefen.livenessdetectionsdk.models;

import android.graphics.Bitmap;

/**
 * Returned to the client application with face detection information
 *
 */
public class FaceDetectionModel {

    public boolean isAlive = false;
    public Bitmap selfie;
    public double confidence;
    public String userID;


    /**
     * Stores the arguments as given. The selfie is kept by reference, so later changes to that
     * Bitmap show through this model.
     */
    public FaceDetectionModel(boolean isAlive, Bitmap selfie, String userId, double confidence) {
        this.isAlive = isAlive;
        this.selfie = selfie;
        this.userID = userId;
        this.confidence = confidence;
    }

    /**
     * Gets the selfie as a Bitmap
     */
    public Bitmap getSelfie() {
        // Returns the same Bitmap instance. SavedFaceDetectionModel passes it to
        // BitmapUtils.toPngBytes, which recycles it.
        return selfie;
    }

    /**
     * Sets the IsAlive property, indicating whether the face was detected as natural or not
     */
    public void setAlive(boolean alive) {
        isAlive = alive;
    }

    /**
     * Sets the selfie as a Bitmap
     */
    public void setSelfie(Bitmap selfie) {
        this.selfie = selfie;
    }
}
