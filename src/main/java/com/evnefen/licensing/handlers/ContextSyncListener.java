/*
 * Connects a finished LicenseSyncTask to the app. On success it stores the synced state and
 * reports verification through LicenseManager.notifySyncResult. On failure it stores the error in
 * the license file and passes it to the app listener. The Context is kept only to reach the
 * EvnefenLicensing instance.
 */
package com.evnefen.licensing.handlers;

import android.content.Context;

import com.evnefen.licensing.EvnefenLicensing;
import com.evnefen.licensing.utils.SyncListener;

public final class ContextSyncListener implements SyncListener {

    public final Context context;

    public ContextSyncListener(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess() {
        LicenseManager.notifySyncResult(context, true, "");
    }

    @Override
    public void onFailure(String error) {
        Context context = this.context;
        LicenseManager.saveFailedState(error);
        EvnefenLicensing evnefenLicensing = EvnefenLicensing.getInstance(context);

        evnefenLicensing.listener.onFailure(error);
    }

}
