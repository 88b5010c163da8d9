/*
 * Gets an access token from the portal, builds this TV's device id and, on a background thread,
 * asks the api.weixin.qq.com device API for a QR code ticket, which it hands to the listener.
 * RegisterThread does every step in order. It fetches the token, checks whether the device is
 * authorized, posts an authorization request only when the check reports status 0, and then
 * requests the QR code. A failed status check or authorization request is only logged and the flow
 * carries on. A null or unusable QR response ends the thread without calling the listener.
 */
package com.elraro.micromsgtvservice;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.skyworth.framework.skysdk.android.SelsarixOSTypeChecker;
import com.elraro.micromsgtvservice.http.HttpClientUtil;
import com.elraro.micromsgtvservice.util.HttpsClientUtils;
import com.elraro.micromsgtvservice.util.JsonConvertUtil;
import com.elraro.micromsgtvservice.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class AccessQrcodeInfo {

	private String TAG = "AccessQrcodeInfo";
	private Context mContext;

	private final String getTokenUrl = "http://portal.tvhome.example/tvpai/getAccessToken?token=YOUR_TOKEN";
	private final String getAuthUrl = "https://api.weixin.qq.com/device/authorize_device?access_token=";
	private final String checkAuthUrl = "https://api.weixin.qq.com/device/get_stat?access_token=";
	private final String getQrcodeUrl = "https://api.weixin.qq.com/device/create_qrcode?access_token=";

	private NotifyQrcodeUrlLinstener mNotifyQrcodeListener;

	public AccessQrcodeInfo(Context context,
			NotifyQrcodeUrlLinstener notifyQrcodeListener) {
		mContext = context;
		mNotifyQrcodeListener = notifyQrcodeListener;
	}

	/**
	 * Each call starts a new RegisterThread, so repeated calls run the whole token, authorize and
	 * QR sequence again in parallel.
	 */
	public void accessQrcodeUrl() {
		RegisterThread mRegisterThread = new RegisterThread();
		mRegisterThread.start();
	}

	class RegisterThread extends Thread {

		/**
		 * Starts true so the authorization POST is sent only when the status check answers with
		 * errcode 0 and status 0; any parse or network failure leaves it true and skips
		 * authorization.
		 */
		boolean isAuthed = true;
		public RegisterThread() {
		}
		@Override
		public void run() {
			super.run();
			// The raw response body is used as the token and is appended unchanged to the
			// authorize and QR code URLs.
			String token = HttpClientUtil.sendGetRequest(getTokenUrl);
			String authUrl = getAuthUrl + token;
			String qrcodUrl = getQrcodeUrl + token;
			String mac = SystemUtils.getInstance().getLocalMacAddress();

			String userId = SystemUtils.getInstance().getUserID(mContext, mac);
			String deviceId;
			 // For example, mac "aa:bb" and userId "42" give "aa:bb_42_1", or "aa:bb_42_1_a43"
			 // when the mixed OS type check is true; the same id is used in the status check, the
			 // authorize body and the QR request.
			 if (SelsarixOSTypeChecker.isMixedSelsarixOSType()) {
				 deviceId = mac + "_" + userId + "_1_a43";
			 } else {
				 deviceId = mac + "_" + userId + "_1";
			 }
			Map<String, String> deviceList = new HashMap<String, String>();

			deviceList.put("id", deviceId);
			deviceList.put("mac", mac);
			deviceList.put("connect_protocol", "4");
			deviceList.put("auth_key", "1234567890ABCDEF1234567890ABCDEF");
			deviceList.put("close_strategy", "1");
			deviceList.put("conn_strategy", "1");
			deviceList.put("crypt_method", "0");
			deviceList.put("auth_ver", "0");
			deviceList.put("manu_mac_pos", "-1");
			deviceList.put("ser_mac_pos", "-1");

			// This single device JSON object becomes the only element of device_list in
			// jsonString, which matches device_num "1".
			String device = JsonConvertUtil.beanToJsonStr(deviceList);

			String response = "";

			// a device that is not bound yet has to be authorized first
			try {

				response = HttpClientUtil
						.sendGetRequest(checkAuthUrl + token + "&device_id="
								+ deviceId);
				// If errcode or status is missing, unboxing the null Integer throws, and the catch
				// below leaves isAuthed unchanged.
				Map<String, Integer> code = (Map<String, Integer>) JSON
						.parseObject(response, Map.class);
				if (code.get("errcode") == 0) {
					if (code.get("status") == 0) {
						isAuthed = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String jsonString = "{\"device_num\":\"1\",\"device_list\":["
					+ device + "]}";
			if (!isAuthed) {
				try {
					Log.d(TAG, "===>devices is not bind any other devices, need to be Bind");
					HttpsClientUtils.httpsRequest(authUrl, "POST",
							jsonString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The QR request names only the device id, so that id must match the one used when
			// authorizing.
			String getQrcode = "{\"device_num\":\"1\",\"device_id_list\":[\""
					+ deviceId + "\"]}";
			try {
				String bindResponse = HttpsClientUtils.httpsRequest(qrcodUrl,
						"POST", getQrcode);
				// A null response ends the thread quietly, and the listener is never told.
				if (bindResponse == null) {
					return;
				} else {
					Map<String, JSONArray> code = (Map<String, JSONArray>) JSON
							.parseObject(bindResponse, Map.class);
					// Only the ticket of the first code_list entry is used; a missing or empty
					// list throws and is swallowed by the catch, again without notifying the
					// listener.
					JSONArray codeList = code.get("code_list");
					String bindUrl = codeList.getJSONObject(0).getString(
							"ticket");
					Log.d(TAG, "bindUrl is===>" + bindUrl);
					// Called on this worker thread, not the UI thread, so the listener must hand
					// off any view updates itself.
					mNotifyQrcodeListener.notifyQrcodeUrl(bindUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
