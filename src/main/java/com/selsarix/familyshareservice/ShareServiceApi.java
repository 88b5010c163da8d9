package com.selsarix.familyshareservice;

import android.util.Log;

import com.selsarix.familyshareservice.data.UnreadData;
import com.selsarix.familyshareservice.utils.AppUtils;
import com.skyworth.framework.skysdk.ipc.SkyApplication;
import com.skyworth.framework.skysdk.ipc.SkyCmdURI;
import com.skyworth.framework.skysdk.util.SkyData;
import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;

import java.net.URISyntaxException;

/**
 * Client for the service addressed by cmdHeader. Each call builds a SkyData request and passes it
 * with the listener given at construction. If the command URI cannot be built, the error is only
 * printed and nothing is sent.
 */
public class ShareServiceApi {
	private final static String TAG = "ShareServiceApi";

	private SkyApplication.SkyCmdConnectorListener mListener;

	/**
	 * Command names from AppUtils are appended after "cmd=", for example cmdHeader +
	 * "GET_BIND_CODE".
	 */
	private final static String cmdHeader = "elraro://com.elraro.micromsgtvservice/com.elraro.micromsgtvservice.MicroMsgPushService?cmd=";

	public ShareServiceApi(SkyApplication.SkyCmdConnectorListener mListener) {
		super();
		this.mListener = mListener;
	}

	public void getVideoInfo(final String userType, String mac, int page,
			int pageSize) {
		Log.d(TAG, "===>getVideoInfo");
		SkyCmdURI cmdUrl;
		try {
			cmdUrl = new SkyCmdURI(cmdHeader + AppUtils.GET_VIDEO_INFO);
			SkyData data = new SkyData();
			// The key names make up the request the service reads, so renaming one changes the
			// request.
			data.add("userType", userType);
			data.add("mac", mac);
			data.add("page", page);
			data.add("pageSize", pageSize);

			Log.i(TAG, "getVideoInfo SEND command===>" + cmdUrl.getCmdUrl());
			// No reply is read here; the method returns as soon as the command is handed off.
			SkyApplication.getApplication().sendCommand(mListener, cmdUrl,
					data.toBytes());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e) {
			e.printStackTrace();
		}

	}

	public void getImageInfo(String mac, int page, int pageSize) {
		Log.d(TAG, "===>getImageInfo");
		SkyCmdURI cmdUrl;
		try {
			cmdUrl = new SkyCmdURI(cmdHeader + AppUtils.GET_IMAGE_INFO);
			SkyData data = new SkyData();
			data.add("mac", mac);
			data.add("page", page);
			data.add("pageSize", pageSize);
			Log.i(TAG, "getImageInfo SEND command===>" + cmdUrl.getCmdUrl());
			SkyApplication.getApplication().sendCommand(mListener, cmdUrl,
					data.toBytes());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e) {
			e.printStackTrace();
		}

	}

	public void getTextInfo(String mac, int page, int pageSize) {
		SkyCmdURI cmdUrl;
		try {
			cmdUrl = new SkyCmdURI(cmdHeader + AppUtils.GET_TEXT_INFO);
			SkyData data = new SkyData();
			data.add("mac", mac);
			data.add("page", page);
			data.add("pageSize", pageSize);

			Log.i(TAG, "getVideoInfo SEND command===>" + cmdUrl.getCmdUrl());
			SkyApplication.getApplication().sendCommand(mListener, cmdUrl,
					data.toBytes());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e) {
			e.printStackTrace();
		}

	}

	public UnreadData getUnreadCounter(final String userType) {
		Log.d(TAG, "===>getUnreadCounter");
		SkyCmdURI cmdUrl;
		try {
			cmdUrl = new SkyCmdURI(cmdHeader + AppUtils.GET_UNREAD_COUNTER);
			SkyData data = new SkyData();
			data.add("userType", userType);
			Log.d(TAG, "unread data==" + data);
			// execCommand returns the reply bytes, which are deserialized into UnreadData.
			byte[] result = SkyApplication.getApplication().execCommand(
					mListener, cmdUrl, data.toBytes());
			return SkyObjectByteSerialzie.toObject(result,
					UnreadData.class);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e1) {
			e1.printStackTrace();
		}
		// Reached only when building the URI fails, so callers must handle null.
		return null;
	}

	public void clearUnreadMsg(final String userType,
			final String type) {
		Log.d(TAG, "===>clearUnreadMsg");
		SkyCmdURI cmdUrl;
		try {
			cmdUrl = new SkyCmdURI(cmdHeader + AppUtils.CLEAR_UNREAD_MSG);
			SkyData data = new SkyData();
			data.add("userType", userType);
			data.add("type", type);
			SkyApplication.getApplication().sendCommand(mListener, cmdUrl,
					data.toBytes());
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e1) {
			e1.printStackTrace();
		}
	}

	public String getBindCode() {
		Log.d(TAG, "===>getBindCode");
		SkyCmdURI cmdUrl;
		// Returned unchanged when the URI fails or the reply is null.
		String bindCode = AppUtils.UN_GET_BINDCODE_ID;
		try {
			cmdUrl = new SkyCmdURI(cmdHeader + AppUtils.GET_BIND_CODE);
			SkyData data = new SkyData();
			byte[] result = SkyApplication.getApplication().execCommand(
					mListener, cmdUrl, data.toBytes());
			// A null reply makes new String throw NullPointerException, which is caught below so
			// the fallback value stays. The bytes decode with the platform default charset, which
			// is UTF-8 on Android.
			bindCode = new String(result);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e1) {
			e1.printStackTrace();
		} catch (NullPointerException e1) {
			e1.printStackTrace();
		}
		return bindCode;
	}

	public String getDeviceID() {
		Log.d(TAG, "===>getDeviceID");
		SkyCmdURI cmdUrl;
		// The empty string is returned on any failure caught below.
		String deviceID = "";
		try {
			cmdUrl = new SkyCmdURI(cmdHeader + AppUtils.GET_DEVICE_ID);
			SkyData data = new SkyData();
			byte[] result = SkyApplication.getApplication().execCommand(
					mListener, cmdUrl, data.toBytes());
			deviceID = new String(result);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		} catch (SkyCmdURI.SkyCmdPathErrorException e1) {
			e1.printStackTrace();
		} catch (NullPointerException e1) {
			e1.printStackTrace();
		}
		return deviceID;

	}

}
