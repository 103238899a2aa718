/*
 * Sync request body; Gson uses these field names as the JSON keys.
 */
package com.evnefen.licensing.models;

public class SyncRequest {
    public String OrganisationID;
    public String SDKDate;
    public int SyncCount;
}
