package com.evnefen.livenessdetectionsdk.models;

/**
 * Ozforensics Authentication API response model
 */
public class OzAuthResponseModel {

    // Auth token
    public String AuthToken;

    // Has error string (true / false)
    public String HasError;

    // Message in response
    public String Message;
}
