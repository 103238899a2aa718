/*
 * Sync listener that only writes the outcome to the license file and calls no app-level callback.
 */
package com.evnefen.licensing.handlers;

import com.evnefen.licensing.utils.SyncListener;

public final class DefaultSyncListener implements SyncListener {
    @Override
    public void onSuccess() {
        LicenseManager.saveSyncedState();
    }

    @Override
    public void onFailure(String error) {
        LicenseManager.saveFailedState(error);
    }
}
