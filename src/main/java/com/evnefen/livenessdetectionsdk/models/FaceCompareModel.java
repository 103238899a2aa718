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

    public Bitmap firstOriginalImage;
    public Bitmap firstCroppedImage;
    public Bitmap secondOriginalImage;
    public Bitmap secondCroppedImage;
}
