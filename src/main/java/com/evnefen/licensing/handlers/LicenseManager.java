/*
 * Verifies the current license and keeps its sync state on disk. Callers set the static
 * licenseDetails and sdkDate before calling verifyLicense. verifyLicense rejects expired licenses
 * and loads or creates the per-SDK record file. It then either throws LicenseSignalException when
 * the record is already synced, or starts a LicenseSyncTask whose ContextSyncListener later calls
 * notifySyncResult or saveFailedState. Those save methods rewrite the file held in currentLicense,
 * so they do nothing until verifyLicense has set it.
 */
package com.evnefen.licensing.handlers;

import android.content.Context;

import com.evnefen.licensing.R;
import com.evnefen.licensing.EvnefenLicensing;
import com.evnefen.licensing.exceptions.LicenseSignalException;
import com.evnefen.licensing.exceptions.LicensingException;
import com.evnefen.licensing.models.LicenseDetails;
import com.evnefen.licensing.models.LicenseRecord;
import com.evnefen.licensing.utils.LicenseSyncTask;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LicenseManager {
    public static LicenseDetails licenseDetails;
    public static String sdkDate;
    public static LicenseRecord currentLicense;
    /**
     * Writes the synced state whatever success is, then reports to the app listener.
     */
    public static void notifySyncResult(Context context, boolean success, String message) {
        saveSyncedState();
        EvnefenLicensing evnefenLicensing = EvnefenLicensing.getInstance(context);

        evnefenLicensing.listener.onLicenseVerified(success, message);
    }

    public static void verifyLicense(Context context) throws LicensingException, LicenseSignalException, IOException {
        String expiryDateString = licenseDetails.ExpiryDate;

        boolean isExpired;
        try {
            Date currentDate = new Date();
            // Only the first 10 characters are parsed, so ExpiryDate may carry a time part after
            // yyyy-MM-dd; a shorter string throws StringIndexOutOfBoundsException instead of
            // ParseException.
            Date expiryDate = new SimpleDateFormat("yyyy-MM-dd").parse(expiryDateString.substring(0, 10));

            long diff = expiryDate.getTime() - currentDate.getTime();
            // DAYS.convert truncates, so less than one full day left counts as expired: 14 hours
            // remaining gives 0 days.
            long daysDiff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

            isExpired = daysDiff <= 0;
        } catch (ParseException pe) {
            // Assume not expired if the date cannot be parsed.
            isExpired = false;
        }

        if (isExpired) {
            throw new LicensingException("License has expired.");
        }

        LicenseRecord record;

        File filesDir = context.getFilesDir();
        String storagePath = filesDir.getPath();
        String licenseFolder = context.getResources().getString(R.string.licenseFolderName);

        File licenseDirectory = new File(storagePath, licenseFolder);
        File licenseFile = new File(licenseDirectory, licenseFolder);

        license:
        {
            String licenseFileName = licenseDetails.SDKType + context.getResources().getString(R.string.licenseFileName);
            // The final path is filesDir/folder/folder/SDKType+fileName, with the same folder
            // resource used for both directory levels.
            licenseFile = new File(licenseFile, licenseFileName);
            boolean directoryExists = licenseDirectory.exists();
            boolean fileExists = licenseFile.exists();

            // A missing record is created as synced ("1"), so the first run ends in
            // LicenseSignalException without contacting the server.
            if ((!fileExists || !directoryExists)) {
                licenseFile.getParentFile().mkdirs();
                licenseFile.createNewFile();

                String[] fValues = {"1", licenseDetails.OrganisationID, "N/A"};
                LicenseFileStore.writeFields(licenseFile, fValues);
                record = LicenseRecord.fromFields(fValues, licenseFile);
                // Skips reading back the file that was just written.
                break license;
            }

            String currentOrg = licenseDetails.OrganisationID;
            record = LicenseRecord.fromFields(LicenseFileStore.readFields(licenseFile), licenseFile);
        }

        currentLicense = record;

        // An already synced record is reported through the exception path; a normal return means a
        // sync is pending.
        if (record.isSynced) {
            throw new LicenseSignalException("");
        }

        LicenseSyncTask syncTask = new LicenseSyncTask(context, licenseDetails);
        syncTask.listener = new ContextSyncListener(context);
        // The sync count starts at "0"; the result arrives later on the UI thread through
        // ContextSyncListener.
        syncTask.execute(new String[]{"0", sdkDate, record.organisationId});
    }

    public static void saveSyncedState() {
        if (licenseDetails != null && currentLicense != null) {
            // The organisation ID comes from licenseDetails, not from the stored record.
            String[] fValues = {"1", licenseDetails.OrganisationID, "N/A"};
            LicenseFileStore.writeFields(currentLicense.file, fValues);
        }
    }

    public static void saveFailedState(String error) {
        if (licenseDetails != null && currentLicense != null) {
            // The error is stored as the third field; commas in it would split into extra fields
            // when the file is read back.
            String[] fValues = {"0", licenseDetails.OrganisationID, error};
            LicenseFileStore.writeFields(currentLicense.file, fValues);
        }
    }
}
