/*
 * Holds the license fields decoded from JSON. LicenseManager reads ExpiryDate for the expiry
 * check, and OrganisationID and SDKType for the record file. LicenseSyncTask reads LicensingURL to
 * pick the sync endpoint.
 */
package com.evnefen.licensing.models;

import com.evnefen.licensing.enums.UsageMode;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseDetails {
    public String AppID;
    public String OrganisationID;
    public String ExpiryDate;
    public UsageMode UsageMode;
    public String StartDate;
    public String ConvertedExpiryDate;
    public String ConvertedStartDate;
    public String SDKType;
    public String LicensingURL;

    public LicenseDetails()
    {

    }
    /**
     * The parameter order puts convertedExpiryDate before convertedStartDate.
     */
    public LicenseDetails(String appID, String organisationID, String expiryDate, UsageMode usageMode, String startDate, String convertedExpiryDate, String convertedStartDate, String sdkType, String licensingURL) {
        this.AppID = appID;
        this.OrganisationID = organisationID;
        this.ExpiryDate = expiryDate;
        this.UsageMode = usageMode;
        this.StartDate = startDate;
        this.ConvertedExpiryDate = convertedExpiryDate;
        this.ConvertedStartDate = convertedStartDate;
        this.SDKType = sdkType;
        this.LicensingURL = licensingURL;
    }

    /**
     * Fields are filled in key order. Invalid JSON or a missing key raises JSONException, which is
     * caught, so the fields after that point stay null and a partly filled object is returned.
     */
    public static LicenseDetails fromJson(String jsonString) {
        LicenseDetails licenseDetails = new LicenseDetails();

        try {
            licenseDetails.AppID = new JSONObject(jsonString).getString("AppID");
            licenseDetails.OrganisationID = new JSONObject(jsonString).getString("OrganisationID");
            licenseDetails.ExpiryDate = new JSONObject(jsonString).getString("ExpiryDate");
            // UsageMode is an ordinal in string form: "0" gives Client, "1" gives EvnefenHouse;
            // other numbers or text throw uncaught runtime exceptions.
            licenseDetails.UsageMode = com.evnefen.licensing.enums.UsageMode.values()[Integer.parseInt(new JSONObject(jsonString).getString("UsageMode"))];
            licenseDetails.StartDate = new JSONObject(jsonString).getString("StartDate");
            licenseDetails.ConvertedStartDate = new JSONObject(jsonString).getString("ConvertedStartDate");
            licenseDetails.ConvertedExpiryDate = new JSONObject(jsonString).getString("ConvertedExpiryDate");
            licenseDetails.SDKType = new JSONObject(jsonString).getString("SDKType");
            // The JSON key is LicenseURL, although the field is named LicensingURL.
            licenseDetails.LicensingURL = new JSONObject(jsonString).getString("LicenseURL");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return licenseDetails;
    }
}
