/*
 * Posts the organisation's sync data to the licensing server and turns the reply into a yes/no
 * outcome. It can run synchronously through syncLicense or as an AsyncTask. As a task, it is
 * executed with [syncCount, sdkDate, organisationID]; doInBackground calls syncLicense on a worker
 * thread. onPostExecute then calls listener.onSuccess, or listener.onFailure with errorMessage, on
 * the UI thread. requestSync does the connectivity check and the HTTP POST. listener must be set
 * before execute, because onPostExecute calls it without a null check.
 */
package com.evnefen.licensing.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.evnefen.licensing.R;
import com.evnefen.licensing.exceptions.LicenseSignalException;
import com.evnefen.licensing.exceptions.LicensingException;
import com.evnefen.licensing.models.LicenseDetails;
import com.evnefen.licensing.models.SyncRequest;
import com.evnefen.licensing.models.SyncResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LicenseSyncTask extends AsyncTask {
    public Context context;
    public SyncListener listener;
    /**
     * Default failure text; it is replaced by the message of any LicensingException that reaches
     * doInBackground.
     */
    public String errorMessage = "Failed to sync license data.";

    public LicenseDetails licenseDetails;

    public LicenseSyncTask(Context context, LicenseDetails licenseDetails) {
        this.context = context;
        this.licenseDetails = licenseDetails;
    }

    /**
     * For synchronous execution
     * @param syncCount
     * @param sdkDate
     * @param organisationID
     * @return Whether the server reported a successful sync
     */
    public boolean syncLicense(String syncCount, String sdkDate, String organisationID) throws LicensingException {
        try {
            SyncResponse response = requestSync(syncCount, sdkDate, organisationID);
            if (response == null)
            {
                throw new LicensingException("Return object is null.");
            }

            // executionState 1 means success regardless of statusCode, and 0 is an error. Any
            // other value defers to statusCode; e.g. 2 with statusCode false returns false.
            if (response.executionState == 1) {
                // Success paths throw LicenseSignalException, and the catch below turns it into
                // true.
                throw new LicenseSignalException("");
            }
            else if (response.executionState == 0) {
                throw new LicensingException("Incorrect execution state.");
            } else {
                if (response.statusCode) {
                    throw new LicenseSignalException("");
                } else {
                    return false;
                }
            }
        } catch (LicenseSignalException se) {
            return true;
        }
    }

    /**
     * For asynchronous UI call
     * @param params - [syncCount, sdkDate, organisationID]
     * @return boolean
     */
    @Override
    public Object doInBackground(Object[] params)
    {
        // execute(new String[]{...}) passes the array itself as the varargs array, so this cast
        // holds.
        String[] strings = (String[]) params;
        String syncCount = strings[0];
        String sdkDate = strings[1];
        String organisationID = strings[2];

        try
        {
            return syncLicense(syncCount, sdkDate, organisationID);
        }
        catch (LicensingException e)
        {
            // This message becomes the text passed to listener.onFailure.
            errorMessage = e.getMessage();
        }
        catch (Exception e)
        {
        }

        // Other failures, such as a non-numeric syncCount throwing NumberFormatException, keep the
        // default errorMessage and report false.
        return false;
    }

    @Override
    public void onPostExecute(Object successResult) {
        super.onPostExecute(successResult);

        // Unboxes the Boolean from doInBackground, whose return statements only yield true or
        // false.
        if ((boolean) successResult)
        {
            listener.onSuccess();
        }
        else
        {
            listener.onFailure(errorMessage);
        }
    }

    public final SyncResponse requestSync(String syncCount, String sdkDate, String organisationID) throws LicensingException
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, or one that is not connecting, fails fast before any HTTP work.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (!isConnected) throw new LicensingException("Internet connection required.");

        SyncResponse responseObject;
        try {
            String url;
            if (licenseDetails.LicensingURL == null || licenseDetails.LicensingURL.equals(""))
            {
                // Default license URL
                url = context.getResources().getString(R.string.defaultLicenseSyncURL);
            }
            else
            {
                // From license details
                url = licenseDetails.LicensingURL;
            }
            URL object = new URL(url);

            HttpURLConnection con = (HttpURLConnection) object.openConnection();
            con.setDoInput(true);
            con.setRequestMethod("POST");
            con.setDoOutput(true); //set to true to write post data to the body
            // Bounds the connection attempt at 15 seconds; reading the reply is not covered by
            // this setting.
            con.setConnectTimeout(15000);
            con.setRequestProperty("Content-Type", "application/json; utf-8");
            // setDoOutput has to come before connect, because the output mode cannot be changed
            // once connected.
            con.connect();

            SyncRequest requestData = new SyncRequest();
            requestData.OrganisationID = organisationID;
            requestData.SyncCount = Integer.parseInt(syncCount);
            requestData.SDKDate = sdkDate;

            // Gson omits null fields by default, so a null sdkDate leaves SDKDate out; e.g. ["0",
            // d, org] yields SyncCount 0 plus the two strings.
            String postData = new Gson().toJson(requestData);

            try(OutputStream os = con.getOutputStream()) {
                byte[] input = postData.getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            try(BufferedReader br = new BufferedReader(
                    new InputStreamReader(con.getInputStream(), "utf-8"))) {
                StringBuilder response = new StringBuilder();
                String responseLine = null;
                while ((responseLine = br.readLine()) != null) {
                    // Lines are trimmed and joined without separators before JSON parsing.
                    response.append(responseLine.trim());
                }

                responseObject = SyncResponse.fromJson(response.toString());
                return responseObject;
            }
        } catch (IOException e) {
            // Any IOException becomes this generic LicensingException, including an HTTP error
            // status raised by getInputStream or a malformed URL.
            throw new LicensingException("Error contacting Acme server.");
        }
    }
}
