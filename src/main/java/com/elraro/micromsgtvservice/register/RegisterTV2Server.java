/*
 * Registers this TV with a remote device service, fetches a bind code for the device, and looks up
 * the device's local and public IP addresses. registerDEService builds one GET URL from device
 * identifiers supplied by SystemUtils and reports success only on two specific reply bodies.
 * register2BindServer POSTs similar identifiers as a form and always hands its outcome to the
 * caller's callback, with an empty string meaning failure. The constructor needs a listener that
 * is also a Context, because that context is used for the user-ID lookup in both requests.
 */
package com.elraro.micromsgtvservice.register;

import android.content.Context;
import android.util.Log;

import com.skyworth.framework.skysdk.android.SelsarixOSTypeChecker;
import com.skyworth.framework.skysdk.ipc.SkyApplication;
import com.elraro.micromsgtvservice.http.HttpClientUtil;
import com.elraro.micromsgtvservice.util.SystemUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http4.HttpResponse;
import org.apache.http4.NameValuePair;
import org.apache.http4.client.HttpClient;
import org.apache.http4.client.entity.UrlEncodedFormEntity;
import org.apache.http4.client.methods.HttpGet;
import org.apache.http4.client.methods.HttpPost;
import org.apache.http4.conn.util.InetAddressUtils;
import org.apache.http4.impl.client.DefaultHttpClient;
import org.apache.http4.message.BasicNameValuePair;
import org.apache.http4.util.EntityUtils;

public class RegisterTV2Server {
    private final static String TAG = "RegisterTV2Server";
    private static final String GET_USERID_URL = "http://user-service.example/Framework/tvos/index.php?_r=base/user/userAction/getAdminUserId&mac=%s&_s=&ws=&_new=&";
    private HttpClient httpClient;
    private HttpGet httpGet;
    private Context mContext;
    /**
     * Static, so every instance shares whichever listener was passed to the most recent
     * constructor call.
     */
    private static SkyApplication.SkyCmdConnectorListener mListener;
    private registerBindCodeInterface bindCodeListener;
    private String entry = "http://device-service.example/Framework/tvos/index.php?_r=res/deService/register";
    private String entry2 = "http://device-service.example/Framework/tvos/index.php?_r=res/wx/bindcode";

    public static interface registerBindCodeInterface {
        public void notifyBindCode(String bindCode);
    }

    public RegisterTV2Server(SkyApplication.SkyCmdConnectorListener listener) {
        super();
        mListener = listener;
        // The listener is cast to Context, so passing an object that is not also a Context throws
        // ClassCastException here.
        mContext = (Context) mListener;
    }

    /**
     * 注册到自己的集成服务器
     */
    public boolean registerDEService() {
        // The token stays empty unless the OS type check reports a mixed type, in which case a
        // fixed token is sent instead.
        String token = "";
        if (SelsarixOSTypeChecker.isMixedSelsarixOSType()) {
            token = "weixin_a43";
        }

        try {
            // Only uname is URL-encoded; the other values go in raw. If getLocalIpAddress finds no
            // address it returns null, and the URL then carries the text "null" for intraIP.
            String url = entry + "&devID=" + SystemUtils.getInstance().getLocalMacAddress() + "&devName="
                    + SystemUtils.getInstance().getDevType() + "&proto=http" + "&intraIP=" + getLocalIpAddress()
                    + "&token=" + token + "&uname="
                    + URLEncoder.encode(SystemUtils.getInstance().getDevName(), "UTF-8") + "&uid="
                    + SystemUtils.getInstance().getUserID(mContext, SystemUtils.getInstance().getLocalMacAddress())
                    + "&_new&ws";
            Log.d(TAG, "register url==>" + url);
            httpGet = new HttpGet(url);

            httpClient = new DefaultHttpClient();

            HttpResponse httpResponse = httpClient.execute(httpGet);

            // Success needs status 200 and a body of exactly "1" (first registration) or "2"
            // (already registered). Any other body or status falls through to return false, as
            // does any exception.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String response = EntityUtils.toString(httpResponse.getEntity());
                Log.d(TAG, "register response===>" + response);
                if (response.equals("1")) {
                    Log.i(TAG, "===>device register success");
                    return true;
                } else if (response.equals("2")) {
                    Log.i(TAG, "===>device register success second time");
                    return true;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "===>register error");
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 绑定验证码的获取
     */
    public void register2BindServer(registerBindCodeInterface listener) {
        // Every path below calls notifyBindCode exactly once: with the response body on status
        // 200, and with "" on any other status or on an exception.
        bindCodeListener = listener;
        try {
            HttpPost httpPost = new HttpPost(entry2);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("type", "3"));
            params.add(new BasicNameValuePair("mac", SystemUtils.getInstance().getLocalMacAddress()));
            params.add(new BasicNameValuePair("uid", SystemUtils.getInstance().getUserID(mContext, SystemUtils.getInstance().getLocalMacAddress())));
            params.add(new BasicNameValuePair("uname", SystemUtils.getInstance().getDevName()));
            params.add(new BasicNameValuePair("devname", SystemUtils.getInstance().getDevType()));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpClient client = new DefaultHttpClient();
            HttpResponse httpResponse = client.execute(httpPost);

            String response;
            // The body is read before the connection manager is shut down, because shutting it
            // down first would leave the entity stream unreadable.
            response = EntityUtils.toString(httpResponse.getEntity());
            client.getConnectionManager().shutdown();

            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                bindCodeListener.notifyBindCode(response);
            } else {
                bindCodeListener.notifyBindCode("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            bindCodeListener.notifyBindCode("");
        }
    }

    /**
     * Returns the first non-loopback address whose text form is IPv4, scanning interfaces and
     * their addresses in enumeration order. IPv6 addresses are skipped. Returns null when nothing
     * matches or the enumeration throws.
     */
    public static String getLocalIpAddress() {
        try {
            ArrayList<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : nilist) {
                ArrayList<InetAddress> ialist = Collections.list(ni.getInetAddresses());
                for (InetAddress address : ialist) {
                    if (!address.isLoopbackAddress()) {
                        String hostAddress = address.getHostAddress();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(hostAddress);
                        if (isIPv4) {
                            return hostAddress;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the body of a GET to a fixed endpoint as the public address, or "" when
     * HttpClientUtil returns null.
     */
    public static String getWanIP() {
        String url = "http://test-recommend.example/tvpai/getIpAddress";
        String response = HttpClientUtil.sendGetRequest(url);
        Log.d(TAG, "wan ip  is===>" + response);
        if (response == null) {
            response = "";
        }
        return response;

    }

}
