/*
 * Sends the TV app's program data to remote services and keeps the user's openId in the private
 * "app_info" preferences. The add and delete calls run their HTTP request on the caller's thread
 * and return true only when the JSON reply has code "0000". The history call starts its own
 * thread, returns at once and gives back no result. The device MAC address from SystemUtils goes
 * with each add and delete request.
 */
package com.elraro.micromsgtvservice.aprogram;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elraro.micromsgtvservice.http.HttpClientUtil;
import com.elraro.micromsgtvservice.util.JsonConvertUtil;
import com.elraro.micromsgtvservice.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class ProcessProgram {

	private static final String TAG = "ProcessProgram";

	private String addEpgUrl = "http://wx-service.example/tvpaiservice/rest/wx/addUserPlayEpg";
	private String epgListUrl = "http://wx-service.example/tvpaiservice/rest/wx/getUserEpgList?openid=";
	private String deleteEpgUrl = "http://wx-service.example/tvpaiservice/rest/wx/delUserPlayEpg?openid=";
	private String updateRoomEndTimeUrl = "http://wx-service.example/tvpaiservice/rest/wx/updateRoomEndtime?timelong=";
	
	private String addHistoryUrl = "http://history-service.example/history/add?";
	private String updateHistoryUrl = "http://history-service.example/history/update?";

	private Context mContext;

	public ProcessProgram(Context context) {
		mContext = context;
	}

	public void saveProgramOpenId(String openId) {
		// 保存用户信息的文件
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences("app_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("openId", openId);
		// commit() writes to disk before it returns, and its boolean result is not checked.
		editor.commit();
	}
	/**
	 * 上传当前的节目信息到服务器
	 * @param programId 节目ID
	 * @return
	 */
	public boolean addProgram2Server(String openId, String programId, String roomId, String type) {

		Log.d(TAG,"openid=" + openId+", id=" + programId + ", room_id=" + roomId + " ,media_type="+type);
		Map<String, String> m = new HashMap<String, String>();
		m.put("openid", openId);
		m.put("id", programId);
		m.put("room_id", roomId);
		m.put("media_type", type);
		m.put("mac", SystemUtils.getInstance().getLocalMacAddress());
		
		// The extra weixinSource field is sent only when the SystemUtils source flag is set.
		if (SystemUtils.isIQiyiSource)
			m.put("weixinSource", "iqiyi");
	
		String requestString = JsonConvertUtil.beanToJsonStr(m);
		String responseString = HttpClientUtil.sendPostRequest(addEpgUrl, requestString);
		// A null response returns false below; otherwise only the code "0000" counts as success,
		// and any other code returns false.
		if (responseString != null) {
			Map map = JSON.parseObject(responseString, Map.class);
			String code = (String) map.get("code");
			if ("0000".equals(code)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	public boolean delUserPlayProgram(String openId) {
		// openId is added without URL encoding, right after the openid= prefix that ends
		// deleteEpgUrl.
		String url = deleteEpgUrl + openId + "&mac=" + SystemUtils.getInstance().getLocalMacAddress();
		String responseTemp = HttpClientUtil.sendGetRequest(url);
		if (responseTemp != null) {
			Map map = JSON.parseObject(responseTemp, Map.class);
			String code = (String) map.get("code");
			if ("0000".equals(code)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	/** 添加播放历史 */
	public void addPlayHistory(final String openId, final String videoId, final String source, final String videoUrl, final String videoName,
			final String index) {
		Thread addHistoryThread = new Thread() {
			@Override
			public void run() {
				super.run();
				// rsPath joins the three parts with slashes, so videoId 123, source 2 and index 5
				// give 123/2/5.
				String rsPath = videoId+"/" + source + "/" + index;
				int point=0;				
				// Only the URL and title are passed through Uri.encode, and point is always sent
				// as 0.
				String addHistory = addHistoryUrl + "uid=" + openId + "&type=VIDEO&rsPath=" +rsPath +"&url="+Uri.encode(videoUrl)+"&title="+Uri.encode(videoName)+"&point="+point;				
				String responseTemp;
				try {
					responseTemp = HttpClientUtil.sendGetRequest(addHistory);
					if (responseTemp != null) {
						 Map map= JSON.parseObject(responseTemp, Map.class);
						// Unboxing throws if hid is absent or not an Integer; the catch below
						// takes that and any request failure, so the caller never sees an error.
						int hid = (Integer) map.get("hid");
					}
				} catch (Exception e) {				
					e.printStackTrace();
				}			
			}
		};
		addHistoryThread.start();
	}
}
