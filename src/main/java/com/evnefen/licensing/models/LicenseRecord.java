/*
 * Parsed form of the three comma-separated fields: the sync flag ("1" means synced), the
 * organisation ID and the last error. fromFields needs a non-null array with at least three
 * elements.
 */
package com.evnefen.licensing.models;

import java.io.File;

public class LicenseRecord {
    public File file;
    public boolean isSynced;
    public String organisationId;

    public static LicenseRecord fromFields(String[] fields, File file) {
        LicenseRecord record = new LicenseRecord();

        record.file = file;
        record.isSynced = fields[0].equals("1");
        record.organisationId = fields[1];
        String lastError = fields[2];

        return record;
    }
}
