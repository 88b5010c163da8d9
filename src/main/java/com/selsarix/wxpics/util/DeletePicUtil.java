/*
 * Asks the portal to delete recommended pictures for this device's MAC, either the given ids or
 * all of them, and reports the outcome through DeletePicLinstener. The target URL is built in the
 * DelPicThread constructor, on the caller's thread, and the GET request runs on the new thread.
 * Success means the JSON response has code "0000". Any other code, a missing code or an exception
 * reports false.
 */
package com.selsarix.wxpics.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elraro.micromsgtvservice.http.HttpClientUtil;
import com.elraro.micromsgtvservice.util.SystemUtils;

import java.util.List;
import java.util.Map;

/**
 * 图片删除工具类
 */
public class DeletePicUtil {

	private final static String TAG = DeletePicUtil.class.getSimpleName();

	private Context mContext;
	/**
	 * %1$s takes the MAC address and %2$s takes either a comma-joined id list or "all".
	 */
	private final String mDelUrl = "http://portal.tvhome.example/tvpaiservice/rest/wx/delWxRecommend?mac=%1$s&ids=%2$s";

	private DeletePicLinstener mDeletePicLinstener;

	public DeletePicUtil(Context mContext,
			DeletePicLinstener mDeletePicLinstener) {
		this.mContext = mContext;
		this.mDeletePicLinstener = mDeletePicLinstener;
	}

	public void deleteAllPics() {
		DelPicThread mDelPicThread = new DelPicThread(null);
		mDelPicThread.start();
	}

	public void deletePics(List<String> posList) {
		DelPicThread mDelPicThread = new DelPicThread(posList);
		mDelPicThread.start();
	}

	class DelPicThread extends Thread {

		private String delTargetUrl;

		public DelPicThread(List<String> posList) {

			// Joins ids with commas, for example ["3","7"] gives "3,7"; a null or empty list, or
			// one holding only empty strings, joins to "" and becomes "all".
			int size = posList == null ? 0 : posList.size();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < size; i++) {
				sb.append(posList.get(i));
				if (i != size - 1) {
					sb.append(",");
				}
			}

			String mac = SystemUtils.getInstance().getLocalMacAddress();
			// an empty id list deletes all pictures
			if (TextUtils.isEmpty(sb.toString())) {
				delTargetUrl = String.format(mDelUrl, mac, "all");
			} else {
				delTargetUrl = String.format(mDelUrl, mac, sb.toString());
			}

			LogTrace.d(TAG, "DelPicThread", "delTargetUrl:" + delTargetUrl);
		}

		@Override
		public void run() {
			super.run();
			String response;
			try {
				response = HttpClientUtil.sendGetRequest(delTargetUrl);
				LogTrace.d(TAG, "DelPicThread", "response:" + response);
				Map<String, String> params = (Map<String, String>) JSON
						.parseObject(response, Map.class);
				// A response without "code" throws here, and the catch reports false; the listener
				// is always called on this worker thread.
				if (params.get("code").equals("0000")) {
					mDeletePicLinstener.onDeleted(true);
				} else {
					mDeletePicLinstener.onDeleted(false);
				}
			} catch (Exception e) {
				mDeletePicLinstener.onDeleted(false);
				e.printStackTrace();
			}
		}
	}

	public interface DeletePicLinstener {
		public void onDeleted(boolean result);
	}
}
