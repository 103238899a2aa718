/*
 * Completion callbacks for LicenseSyncTask, invoked from onPostExecute on the UI thread.
 */
package com.evnefen.licensing.utils;

public interface SyncListener {
    void onSuccess();
    void onFailure(String error);
}
