package com.evnefen.livenessdetectionsdk.models;

import android.graphics.Bitmap;

/**
 * Returned to the client application with face comparison information
 *
 */
public class FaceCompareModel {

    public Boolean Result;
    /**
     * Confidence and Percentage start as empty strings, so they are never null unless a caller
     * assigns null.
     */
    public String Confidence = "";
    public String Percentage = "";
    public String message;

    // Transient: the images stay on the model for SDK callers but are left out of its JSON.
    public transient Bitmap firstOriginalImage;
    public transient Bitmap firstCroppedImage;
    public transient Bitmap secondOriginalImage;
    public transient Bitmap secondCroppedImage;
}
