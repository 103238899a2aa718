/*
 * Stores a license record as one Base64 text blob. writeFields joins the fields with commas,
 * encodes the UTF-8 bytes and overwrites the file. readFields reverses this by rejoining the
 * lines, decoding and splitting on commas, so fields must not contain commas. IOExceptions are
 * swallowed, and readFields returns null for them.
 */
package com.evnefen.licensing.handlers;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class LicenseFileStore {

    public static void writeFields(File file, String[] fields)
    {
        try {
            file.createNewFile();
            FileOutputStream licenseStream = new FileOutputStream(file);
            OutputStreamWriter licenseWriter = new OutputStreamWriter(licenseStream);

            String fResult = "";

            for (String field: fields) {
                if (fResult.isEmpty()) {
                    fResult = field;
                } else {
                    fResult = fResult + "," + field;
                }
            }

            // Base64.DEFAULT wraps the output into lines; readFields drops the line breaks when it
            // rejoins them, so decoding still sees one continuous string.
            String encoded = Base64.encodeToString(fResult.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

            licenseWriter.append(encoded);
            licenseWriter.close();
            licenseStream.flush();
            licenseStream.close();
        } catch (IOException ignored) { }
    }

    public static String[] readFields(File file)
    {
        StringBuilder encodedJson = new StringBuilder();

        try {
            BufferedReader reader;
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                encodedJson.append(line);
            }
            reader.close();

            // Malformed Base64 throws IllegalArgumentException here, which the IOException catch
            // does not handle.
            byte[] data = Base64.decode(encodedJson.toString(), Base64.DEFAULT);
            String decoded = new String(data, StandardCharsets.UTF_8);

            // split drops trailing empty strings, so a record whose last field is empty reads back
            // one element short.
            String[] fields = decoded.split(",");
            return fields;
        } catch (IOException ignored) { }
        return null;
    }
}
