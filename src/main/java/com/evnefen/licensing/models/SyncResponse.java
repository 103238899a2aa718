/*
 * Parsed sync server reply. If JSON parsing fails, the defaults remain (executionState 0, message
 * null, statusCode false), and syncLicense treats that as an error.
 */
package com.evnefen.licensing.models;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncResponse {
    public int executionState;
    public String message;
    public boolean statusCode;

    public static SyncResponse fromJson(String jsonString)
    {
        SyncResponse syncResponse = new SyncResponse();

        try {
            syncResponse.executionState = Integer.parseInt(new JSONObject(jsonString).getString("executionState"));
            syncResponse.message = new JSONObject(jsonString).getString("message");
            // parseBoolean yields true only for "true", ignoring case.
            syncResponse.statusCode = Boolean.parseBoolean(new JSONObject(jsonString).getString("statusCode"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return syncResponse;
    }
}
