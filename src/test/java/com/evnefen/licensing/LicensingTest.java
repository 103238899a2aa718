/*
 * Tests licence validation, verification and record syncing under Robolectric, with
 * RemoteApiServer running for every test. EvnefenLicensing.instance and LicenseManager's static
 * details and current record persist across tests in one JVM, so setUp clears them. currentLicence
 * then sets the details directly, bypassing string validation, and fixes sdkDate alongside them.
 * Sync outcomes arrive asynchronously, so the tests idle the main looper in 5 ms steps until the
 * listener or the record file shows a result, for at most 10 s.
 */
package com.evnefen.licensing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evnefen.licensing.enums.SDKType;
import com.evnefen.licensing.enums.UsageMode;
import com.evnefen.licensing.exceptions.LicenseSignalException;
import com.evnefen.licensing.exceptions.LicensingException;
import com.evnefen.licensing.handlers.LicenseFileStore;
import com.evnefen.licensing.handlers.LicenseManager;
import com.evnefen.licensing.models.LicenseDetails;
import com.evnefen.licensing.models.LicenseRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import remoteapi.RemoteApiServer;

/**
 * Licensing: the check refuses what is not a licence; behind it, the record file and the sync with
 * the licence server stand-in, which always refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class LicensingTest {
    /**
     * The message that both the listener and the record's third field receive when the server
     * refuses a sync.
     */
    static final String SYNC_REFUSED = "Failed to sync license data.";

    final Application app = RuntimeEnvironment.getApplication();
    final List<String> outcomes = new ArrayList<>();
    /**
     * Records a verification as "verified <flag> <message>" and a failure as its bare message, so
     * the list shows which callback fired.
     */
    final EvnefenLicensingInterface listener = new EvnefenLicensingInterface() {
        @Override
        public void onLicenseVerified(Boolean wasSyncAttempted, String errorMessage) {
            outcomes.add("verified " + wasSyncAttempted + " " + errorMessage);
        }

        @Override
        public void onFailure(String errorMessage) {
            outcomes.add(errorMessage);
        }
    };

    @Before
    public void setUp() throws Exception {
        EvnefenLicensing.instance = null;
        LicenseManager.licenseDetails = null;
        LicenseManager.currentLicense = null;
        RemoteApiServer.start();
    }

    @After
    public void tearDown() {
        RemoteApiServer.stop();
    }

    /**
     * A current Biometrics licence, set behind the check.
     */
    static LicenseDetails currentLicence(String expiryDate) {
        // The expiry date is passed in two positions. The SDK type is passed as the string form of
        // Biometrics' ordinal, as the details hold it.
        LicenseDetails details = new LicenseDetails("com.evnefen.betaan", "org-7", expiryDate, UsageMode.Client,
                "2026-01-01", expiryDate, "2026-01-01", String.valueOf(SDKType.Biometrics.ordinal()), "");
        LicenseManager.licenseDetails = details;
        LicenseManager.sdkDate = "2026-12-17";
        return details;
    }

    /**
     * Returns as soon as any outcome is recorded, or after 10 s. It never fails on a timeout, so
     * the assertion that follows reports the result.
     */
    void waitForSync() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (outcomes.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void aStringThatIsNoLicenceFailsValidation() {
        EvnefenLicensing licensing = EvnefenLicensing.getInstance(app);
        licensing.validateLicense("not a licence", SDKType.Biometrics, listener);
        assertEquals(List.of("Error occurred while validating license."), outcomes);
        assertNull(licensing.getEvnefenLicenseModel());
    }

    @Test
    public void incrementCountSyncsASyncedRecordAndWritesTheRefusal() throws Exception {
        currentLicence("2099-01-01");
        File file = new File(app.getFilesDir(), "record.dat");
        // The three fields start as 1, org-7 and N/A. Reading them back first checks the file
        // round-trip on its own, before any sync changes the file.
        LicenseFileStore.writeFields(file, new String[]{"1", "org-7", "N/A"});
        assertArrayEquals(new String[]{"1", "org-7", "N/A"}, LicenseFileStore.readFields(file));
        // currentLicense gets stale values but the same file. After the sync its organisationId
        // reads org-7, the file's value, not stale.
        LicenseManager.currentLicense = LicenseRecord.fromFields(new String[]{"0", "stale", "N/A"}, file);

        EvnefenLicensing.getInstance(app).incrementCount();
        long deadline = System.currentTimeMillis() + 10000;
        // Waits for the first field to leave 1. The main looper is idled on each pass so that work
        // posted there can run.
        while (LicenseFileStore.readFields(file)[0].equals("1") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        // A refused sync leaves 0 in the first field and stores the refusal message in the third.
        assertArrayEquals(new String[]{"0", "org-7", SYNC_REFUSED}, LicenseFileStore.readFields(file));
        assertEquals("org-7", LicenseManager.currentLicense.organisationId);
    }

    @Test
    public void verifyLicenseRefusesAnExpiredLicence() {
        currentLicence("2020-01-01T00:00:00");
        // verifyLicense reports an expired licence by throwing, not through a listener, with this
        // exact message.
        LicensingException expired = assertThrows(LicensingException.class, () -> LicenseManager.verifyLicense(app));
        assertEquals("License has expired.", expired.getMessage());
    }

    @Test
    public void verifyLicenseKeepsARecordPerSdkTypeAndSyncsAnUnsyncedOne() throws Exception {
        currentLicence("2099-01-01");
        // The first verify throws LicenseSignalException, yet by then it has already created the
        // record file. For this licence's SDK type the file is named 1_license.dat.
        assertThrows(LicenseSignalException.class, () -> LicenseManager.verifyLicense(app));
        File record = LicenseManager.currentLicense.file;
        assertEquals("1_license.dat", record.getName());
        assertTrue(record.isFile());

        // Rewriting the first field to 0 makes the record unsynced. The second verify then starts
        // a sync and reports to the listener set on the next line.
        LicenseFileStore.writeFields(record, new String[]{"0", "org-7", "earlier error"});
        EvnefenLicensing.getInstance(app).listener = listener;
        LicenseManager.verifyLicense(app);
        waitForSync();

        // Only onFailure fired, carrying the refusal, and the refusal replaced the earlier error
        // in the file.
        assertEquals(List.of(SYNC_REFUSED), outcomes);
        assertArrayEquals(new String[]{"0", "org-7", SYNC_REFUSED}, LicenseFileStore.readFields(record));
    }
}
