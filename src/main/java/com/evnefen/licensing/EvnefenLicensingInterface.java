/*
 * Receives license results, including whether a sync was attempted.
 */
package com.evnefen.licensing;

public interface EvnefenLicensingInterface {
    abstract void onLicenseVerified(Boolean wasSyncAttempted, String errorMessage);
    abstract void onFailure(String errorMessage);
}
