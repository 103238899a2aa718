/*
 * Validates a license key for one SDK type and reports the outcome to a listener. The decoded
 * license, today's date and the current record are kept in static fields of LicenseManager.
 * validateLicense decrypts the key, checks that it was issued for the requested SDK type, then
 * branches on the usage mode. incrementCount reloads the current record from its file and starts a
 * sync task when that record is synced.
 */
package com.evnefen.licensing;

import android.content.Context;
import android.content.ContextWrapper;

import com.evnefen.licensing.enums.SDKType;
import com.evnefen.licensing.exceptions.LicenseSignalException;
import com.evnefen.licensing.exceptions.LicensingException;
import com.evnefen.licensing.handlers.DefaultSyncListener;
import com.evnefen.licensing.handlers.LicenseDecryptor;
import com.evnefen.licensing.handlers.LicenseFileStore;
import com.evnefen.licensing.handlers.LicenseManager;
import com.evnefen.licensing.models.LicenseDetails;
import com.evnefen.licensing.models.LicenseRecord;
import com.evnefen.licensing.utils.LicenseSyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EvnefenLicensing extends ContextWrapper {

    /**
     * This one shared instance is built from the first Context passed to getInstance, and later
     * contexts are ignored.
     */
    public static EvnefenLicensing instance;

    public EvnefenLicensingInterface listener;

    public EvnefenLicensing(Context base)
    {
        super(base);
    }

    public static EvnefenLicensing getInstance(Context base) {
        if (instance == null)
            instance = new EvnefenLicensing(base);

        return instance;
    }

    public void validateLicense(final String licenseKey, final SDKType SDKType, final EvnefenLicensingInterface listener) {
        this.listener = listener;
        Context CURR = getApplicationContext();
        // The date is stored statically in yyyy-MM-dd form and later sent with each sync task.
        LicenseManager.sdkDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        try {
            final LicenseDecryptor licenseDecryptor = new LicenseDecryptor();
            LicenseManager.licenseDetails = LicenseDetails.fromJson(licenseDecryptor.decrypt(licenseKey, CURR));
            // The requested type is compared as its ordinal in string form, so the third constant
            // gives "2".
            String sdkType = String.valueOf(SDKType.ordinal());
            // If the stored type is not a valid index, building this message throws, and the
            // general catch below reports a validation error instead.
            if (!LicenseManager.licenseDetails.SDKType.equals(sdkType))
                throw new LicensingException("Provided license is a Kestrel " + SDKType.values()[Integer.parseInt(LicenseManager.licenseDetails.SDKType)] + " SDK license. Kestrel " + SDKType.toString() + " SDK license required.");
            // Usage mode 0 hands verification to LicenseManager, mode 1 raises a signal exception
            // that is reported as a sync attempt, and any other mode is rejected.
            switch (LicenseManager.licenseDetails.UsageMode.ordinal()) {
                case 0:
                    LicenseManager.verifyLicense(CURR);
                    break;
                case 1:
                    throw new LicenseSignalException("");
                default:
                    throw new LicensingException("Provided license type is not valid.");
            }
        } catch (LicensingException le) {
            // A LicensingException is reported with the sync flag false, while the signal
            // exception below is reported with it true.
            LicenseManager.notifySyncResult(CURR, false, le.getMessage());
        } catch (LicenseSignalException lse) {
            LicenseManager.notifySyncResult(CURR, true, lse.getMessage());
        } catch (Exception e) {
            LicenseManager.saveFailedState("Error occurred while validating license.");
            // The listener is read from the shared instance, which is this object whenever it was
            // obtained through getInstance.
            getInstance(CURR).listener.onFailure("Error occurred while validating license.");
        }
    }

    /**
     * Does nothing until a license record has been loaded, then rereads the record from its file
     * so the sync decision uses the stored state.
     */
    public void incrementCount() {
        Context CURR = getApplicationContext();
        if (LicenseManager.currentLicense == null) return;
        LicenseRecord prev = LicenseManager.currentLicense;
        String organisationId = LicenseManager.licenseDetails.OrganisationID;
        String[] fields = LicenseFileStore.readFields(prev.file);
        LicenseManager.currentLicense = LicenseRecord.fromFields(fields, prev.file);
        prev = LicenseManager.currentLicense;
        if (prev.isSynced) {
            LicenseSyncTask syncTask = new LicenseSyncTask(CURR, LicenseManager.licenseDetails);
            syncTask.listener = new DefaultSyncListener();
            // The task receives a count of "1", the validation date and the record's organisation
            // id.
            syncTask.execute(new String[]{"1", LicenseManager.sdkDate, LicenseManager.currentLicense.organisationId});
        }
    }

    public LicenseDetails getEvnefenLicenseModel() {
        if(LicenseManager.licenseDetails == null) {
            return null;
        }
        return LicenseManager.licenseDetails;
    }
}
