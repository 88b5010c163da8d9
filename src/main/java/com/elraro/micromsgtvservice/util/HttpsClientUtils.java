/*
 * Performs one blocking HTTPS call with 30-second connect and read timeouts. It writes an optional
 * UTF-8 JSON body, then reads the whole answer into memory and decodes it as UTF-8. Every
 * exception is logged and becomes a null result, and finally always disconnects.
 */
package com.elraro.micromsgtvservice.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTPS requests with the platform's normal certificate checks.
 */
public class HttpsClientUtils {
    private static final String TAG = "HttpsClientUtils";

    /** @return the response body, or null on any failure (including a non-2xx answer). */
    public static String httpsRequest(String requestUrl, String method, String body) {
        HttpsURLConnection conn = null;
        try {
            conn = (HttpsURLConnection) new URL(requestUrl).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);
            // A null body skips the output stream entirely; an empty string still sends a
            // zero-length body with the JSON content type.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            // getInputStream throws for an error status, which is how such answers end in the
            // catch and return null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "httpsRequest " + requestUrl + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
