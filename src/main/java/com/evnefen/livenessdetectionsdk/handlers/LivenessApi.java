package com.evnefen.livenessdetectionsdk.handlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.google.gson.Gson;
import com.evnefen.livenessdetectionsdk.R;
import com.evnefen.livenessdetectionsdk.camera.DetectionActivity;
import com.evnefen.livenessdetectionsdk.models.FaceCompareModel;
import com.evnefen.livenessdetectionsdk.models.OzAuthResponseModel;
import com.evnefen.livenessdetectionsdk.models.OzLivenessResponseModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the remote API: authentication, passive liveness of a frame and comparison of two
 * faces. Images are sent as base64 PNG in JSON bodies; answers are parsed with Gson.
 */
public class LivenessApi {

    /**
     * Marker type with no methods; AuthLivenessTask casts it to ResultListenerAdapter.
     */
    public interface ApiCallback {
    }

    public final String baseUrl;

    public LivenessApi() {
        this(DetectionActivity.appContext);
    }

    public LivenessApi(Context context) {
        baseUrl = context.getString(R.string.livenessApiURL);
    }

    public OzAuthResponseModel authenticate(String license) throws IOException {
        Map<String, String> body = new HashMap<>();
        body.put("license", license);
        return new Gson().fromJson(post("auth", null, body), OzAuthResponseModel.class);
    }

    public OzLivenessResponseModel checkLiveness(String token, Bitmap frame) throws IOException {
        Map<String, String> body = new HashMap<>();
        body.put("image", toBase64Png(frame));
        return new Gson().fromJson(post("liveness", token, body), OzLivenessResponseModel.class);
    }

    /**
     * Only Result, Confidence, Percentage and message are filled from the answer.
     */
    public FaceCompareModel compareFaces(String token, Bitmap firstFace, Bitmap secondFace) throws IOException {
        Map<String, String> body = new HashMap<>();
        body.put("image1", toBase64Png(firstFace));
        body.put("image2", toBase64Png(secondFace));
        return new Gson().fromJson(post("compare", token, body), FaceCompareModel.class);
    }

    /**
     * Unlike BitmapUtils.toPngBytes this leaves the bitmap usable: the compared crops stay on the
     * FaceCompareModel.
     */
    private static String toBase64Png(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Posts a JSON body and returns the answer's body; an error status or a connection failure
     * throws.
     */
    private String post(String path, String token, Map<String, String> body) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setConnectTimeout(15000);
        con.setReadTimeout(30000);
        con.setRequestProperty("Content-Type", "application/json; utf-8");
        if (token != null) {
            con.setRequestProperty("Authorization", "Bearer " + token);
        }
        try (OutputStream os = con.getOutputStream()) {
            os.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        int status = con.getResponseCode();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream is = status < 400 ? con.getInputStream() : con.getErrorStream()) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                answer.write(buffer, 0, read);
            }
        }
        if (status >= 400) {
            throw new IOException("Remote API refused " + path + " (" + status + "): " + answer.toString("UTF-8"));
        }
        return answer.toString("UTF-8");
    }
}
