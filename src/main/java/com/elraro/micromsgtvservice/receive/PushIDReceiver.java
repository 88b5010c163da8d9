/*
 * Reacts to a new push registration ID by reporting it, with the device MAC address, to a fixed
 * server endpoint, and stores it locally once the server answers. The report is sent only when a
 * previously stored ID exists and differs from the new one. The network call runs on a new thread
 * because onReceive runs on the main thread.
 */
package com.elraro.micromsgtvservice.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elraro.micromsgtvservice.http.HttpClientUtil;
import com.elraro.micromsgtvservice.util.JsonConvertUtil;
import com.elraro.micromsgtvservice.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class PushIDReceiver extends BroadcastReceiver {
    public static final String TAG = "PushIDReceiver";
    public static final String url = "http://weixin.tvservice.example/tvpaiservice/rest/wx/tvPushId";

    @Override
    public void onReceive(Context context, Intent intent) {

        final String pushID = intent.getStringExtra("REGID_RESULT_REGID_KEY");
        Log.d(TAG, "recM regid===>" + pushID);
        String oldPushId = SystemUtils.getPushId(context);
        Log.d(TAG, "old push id storage in tv: " + oldPushId + ", recMsg new push id: " + pushID);
        // A null stored ID skips the report entirely, as does an unchanged one.
        if (oldPushId != null && !oldPushId.equals(pushID)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 获取mac地址
                        String macAddr = SystemUtils.getInstance().getLocalMacAddress();
                        Map<String, String> jsonMap = new HashMap<String, String>();
                        jsonMap.put("tv_id", macAddr);
                        jsonMap.put("push_id", pushID);
                        String jsonStr = JsonConvertUtil.beanToJsonStr(jsonMap);
                        String result = HttpClientUtil.sendPostRequest(url, jsonStr);
                        // Any non-null body counts as accepted: the new ID is saved before the
                        // code field is read, so a rejecting code still updates the stored ID.
                        if (result != null) {
                            SystemUtils.savePushId(context, pushID);
                            Map<String, String> jsonRspMap = JSON.parseObject(result, Map.class);
                            Log.d(TAG, "update push id result is ===>" + jsonRspMap.get("code"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
