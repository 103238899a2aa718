/*
 * Holds one liveness result: the constructor sets the confidence and time taken as strings and the
 * pass or fail result as a boolean.
 */
package com.evnefen.livenessdetectionsdk.models;

/**
 * Ozforensics Liveness API response model
 */
public class OzLivenessResponseModel {

    public OzLivenessResponseModel(String liveness_confidence, boolean result, String time_taken) {

        this.liveness_confidence = liveness_confidence;
        this.liveness_result = result;
        this.time_taken = time_taken;
    }

    public String liveness_confidence;

    public boolean liveness_result;

    public String time_taken;
}
