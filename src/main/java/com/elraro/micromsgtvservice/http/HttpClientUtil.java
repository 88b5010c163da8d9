/*
 * Sends blocking HTTP GET and JSON POST requests and fetches a remote properties file, returning
 * the response body as a string or null. The GET and POST methods build a new client per call and
 * apply the same 30-second connect and read limits. They read the body as UTF-8 only on status
 * 200, and shut the connection manager down in finally so no connection outlives the call.
 * getVersion uses HttpURLConnection instead and reads the body as Java properties. All three
 * methods block, so callers must run them off the main thread.
 */
package com.elraro.micromsgtvservice.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.apache.http4.HttpEntity;
import org.apache.http4.HttpResponse;
import org.apache.http4.client.HttpClient;
import org.apache.http4.client.methods.HttpGet;
import org.apache.http4.client.methods.HttpPost;
import org.apache.http4.entity.StringEntity;
import org.apache.http4.impl.client.DefaultHttpClient;
import org.apache.http4.util.EntityUtils;

/**
 * http client util
 *
 */
public class HttpClientUtil {
    private static final String TAG = "HttpClientUtil";

    /**
     * Kept as strings and parsed with Integer.parseInt at each use; both are milliseconds, so
     * 30000 is a 30-second limit.
     */
    private static final String CONNECTION_TIMEOUT = "30000";
    private static final String SO_TIMEOUT = "30000";
    /**
     * Only an exact 200 counts as success; any other status, including other 2xx codes, leaves the
     * result null.
     */
    private static final int RESPONSE_SUCCESS_CODE = 200;

    public static String sendGetRequest(String serverInterface) {
        Log.i(TAG, "send get server interface:" + serverInterface);

        String jsonStr = null;

        HttpClient httpclient = new DefaultHttpClient();
        try {
            httpclient.getParams().setParameter("http.connection.timeout", Integer.parseInt(CONNECTION_TIMEOUT));
            httpclient.getParams().setParameter("http.socket.timeout", Integer.parseInt(SO_TIMEOUT));
            HttpGet httpGet = new HttpGet(serverInterface);

            HttpResponse response = httpclient.execute(httpGet);

            int responseStatCode = response.getStatusLine().getStatusCode();
            // Null is returned for any non-200 status, so callers cannot tell a server error from
            // a network failure.
            if (responseStatCode == RESPONSE_SUCCESS_CODE) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    jsonStr = EntityUtils.toString(entity, "UTF-8");
                    Log.i(TAG, "response post server interface data:" + jsonStr);
                }
            }
        } catch (Exception e) {
            // Any failure before the body is read leaves jsonStr null, so the caller gets null;
            // the finally block still runs.
            e.printStackTrace();
            return jsonStr;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return jsonStr;
    }

    public static String sendPostRequest(String serverInterface, String data) {
        Log.i(TAG, "send post server interface:" + serverInterface);
        Log.i(TAG, "send post server interface data:" + data);

        String jsonStr = null;

        HttpClient httpclient = new DefaultHttpClient();
        try {
            httpclient.getParams().setParameter("http.connection.timeout", Integer.parseInt(CONNECTION_TIMEOUT));
            httpclient.getParams().setParameter("http.socket.timeout", Integer.parseInt(SO_TIMEOUT));
            HttpPost httpPost = new HttpPost(serverInterface);
            // The body is encoded as UTF-8 and labelled application/json; data must already be a
            // JSON string, since it is sent as given.
            StringEntity se = new StringEntity(data, "UTF-8");
            se.setContentType("application/json");
            httpPost.setEntity(se);

            HttpResponse response = httpclient.execute(httpPost);

            int responseStatCode = response.getStatusLine().getStatusCode();
            if (responseStatCode == RESPONSE_SUCCESS_CODE) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    jsonStr = EntityUtils.toString(entity, "UTF-8");
                    Log.i(TAG, "response post server interface data:" + jsonStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return jsonStr;
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return jsonStr;
    }

    /**
     * Reads the body as a Java properties stream and returns its version entry, or null if the URL
     * is malformed, the read fails or the key is absent; for a body containing the line version=3
     * it returns the string 3.
     */
    public static String getVersion(String urlPath) {
        HttpURLConnection conn = null;
        String version = null;
        try {
            URL url = new URL(urlPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(Integer.parseInt(CONNECTION_TIMEOUT));
            conn.setReadTimeout(Integer.parseInt(SO_TIMEOUT));
            InputStream in = conn.getInputStream();
            Properties versionProperties = new Properties();
            versionProperties.load(in);
            version = versionProperties.getProperty("version");
            Log.i("version", String.format("apk on server, version: %s", version));
            in.close();
        } catch (MalformedURLException e) {
            Log.e(TAG, "Illegal version url", e);
        } catch (IOException e) {
            Log.e(TAG, "Load version properties file error", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return version;
    }
}
