/*
 * Parses a pushed JSON message and routes it by its fields to playback, remote-key, web-page or
 * on-screen comment handlers, then forwards qualifying messages to a generic push-data handler.
 * onReceive does the routing, processEpgInfo reports the chosen program to the server on a
 * background thread, and saveOpenId records the sender's openid. The mProcessProgram field is
 * shared between onReceive and that thread, so it must be assigned before processEpgInfo is
 * called. Any exception in parsing or dispatch is caught and printed, so a bad message is dropped
 * without crashing the receiver.
 */
package com.elraro.micromsgtvservice.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elraro.micromsgtvservice.ProcessRecMessage;
import com.elraro.micromsgtvservice.aprogram.ProcessProgram;
import com.elraro.micromsgtvservice.factory.RemoteFactory;
import com.elraro.micromsgtvservice.util.SystemUtils;
import com.elraro.micromsgtvservice.view.SkyDanmuView;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class PushMsgReceive extends BroadcastReceiver {
    private ProcessRecMessage mProcessRecMessage;
    private static final String TAG = "PushMsgReceive";
    private ProcessProgram mProcessProgram;

    @Override
    public void onReceive(Context context, Intent intent) {
        mProcessRecMessage = ProcessRecMessage.getInstance(context);

        try {
            String recMsg = intent.getStringExtra("MSG_RESULT_KEY");
            Log.i(TAG, "recMsg===>" + recMsg);
            // All values are read as strings from a flat JSON object; a missing key gives null,
            // which drives every branch below.
            Map<String, String> jsonRspMap = JSON.parseObject(recMsg, Map.class);
            if (null != recMsg) {
                if ("wx".equals(jsonRspMap.get("type"))) {
                    String typeSelsarixPush = jsonRspMap.get("txtype");
                    if ("txwx".equals(typeSelsarixPush)) {
                    }

                    String openId = jsonRspMap.get("openid");
                    if (openId != null) {
                        // save openId
                        saveOpenId(context, openId);
                    }

                    // A message with an id but neither flag nor room_id is treated as on-demand
                    // video; for example {"type":"wx","id":"42","url":"u"} plays u directly and
                    // records it in play history.
                    if (jsonRspMap.get("id") != null
                            && jsonRspMap.get("flag") == null
                            && jsonRspMap.get("room_id") == null) {
                        // 微信电影
                        if ("iqiyi".equals(jsonRspMap.get("source"))) {
                            SystemUtils.isIQiyiSource = true;
                        } else {
                            SystemUtils.isIQiyiSource = false;
                        }

                        mProcessProgram = new ProcessProgram(context);
                        // The trailing 1 marks this as on-demand; the live branch passes 0, and
                        // the value is sent to the server as a string.
                        processEpgInfo(jsonRspMap.get("txtype"), jsonRspMap.get("openid"), jsonRspMap.get("id"), jsonRspMap.get("room_id") == null? "" : jsonRspMap.get("room_id"), 1);

                        String name = jsonRspMap.get("name") == null ? "" : jsonRspMap.get("name");
                        mProcessRecMessage.processOTTRecDirect(jsonRspMap.get("url"), jsonRspMap.get("id"), name, jsonRspMap.get("index"));

                        // add play history
                        mProcessProgram.addPlayHistory(jsonRspMap.get("openid"), jsonRspMap.get("id"), jsonRspMap.get("source"), jsonRspMap.get("url"), name, jsonRspMap.get("index"));
                    } else if (jsonRspMap.get("key") != null) {
                        // 相应操作
                        RemoteFactory.operateKey(jsonRspMap.get("key"));
                    } else if(jsonRspMap.get("imgurl") == null) {
                        // 播放直播或者网页地址
                        if ("live".equals(jsonRspMap.get("flag"))) {
                            try {
                                mProcessProgram = new ProcessProgram(context);
                                String tvName = new String((jsonRspMap.get("name") == null ? "" : jsonRspMap.get("name")).getBytes("utf-8"));
                                processEpgInfo(jsonRspMap.get("txtype"), jsonRspMap.get("openid"), jsonRspMap.get("id"), jsonRspMap.get("room_id") == null? "" : jsonRspMap.get("room_id"), 0);
                                mProcessRecMessage.processLiveRec(jsonRspMap.get("url"), jsonRspMap.get("id"), tvName);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else if ("common".equals(jsonRspMap.get("flag"))) {
                            String tvName = new String((jsonRspMap.get("name") == null ? "" : jsonRspMap.get("name")).getBytes("utf-8"));
                            mProcessRecMessage.processUrlCommonRec(jsonRspMap.get("url"), tvName, false);
                        } else if (jsonRspMap.get("id") == null && !TextUtils.isEmpty(jsonRspMap.get("url"))) {
                            String name = jsonRspMap.get("name") == null ? "" : jsonRspMap.get("name");
                            mProcessRecMessage.processUrlCommonRec(jsonRspMap.get("url"), name, true);
                        }
                    }
                } else if ("dm".equals(jsonRspMap.get("type"))) {
                    try {
                        SkyDanmuView.getView(context).add(jsonRspMap.get("msg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // This check runs for every parsed message, whatever branch ran above: a cloud image
            // or any message without imgurl also reaches receivePushData, so a message such as
            // {"type":"wx","key":"up"} is both handled as a key and forwarded here.
            if ("cloud_image".equals(jsonRspMap.get("img_type"))) {
                mProcessRecMessage.receivePushData(recMsg);
            } else {
                if (TextUtils.isEmpty(jsonRspMap.get("imgurl"))) {
                    mProcessRecMessage.receivePushData(recMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless txtype is txwx; otherwise it deletes every program stored for openId
     * before uploading the current one, so the order leaves the server holding only the new
     * program. It reads mProcessProgram when the thread runs, not when it is created.
     */
    private void processEpgInfo(final String txTypeParam, final String openId, final String id, final String roomId, final int type) {
        if (txTypeParam != null && "txwx".equals(txTypeParam)) {
            new Thread() {
                public void run() {
                    super.run();

                    // 删除对应openId的 全部节目
                    mProcessProgram.delUserPlayProgram(openId);
                    // 上报当前节目到服务器
                    mProcessProgram.addProgram2Server(openId, id, roomId, String.valueOf(type));
                }
            }.start();
        }
    }

    /**
     * Stores openId in the app_info preferences, the same file RegisterAppIDReceive writes rid to;
     * commit writes synchronously on the receiver's thread.
     */
    private void saveOpenId(Context context, String openId) {
        SharedPreferences prefs = context.getSharedPreferences("app_info",
                Context.MODE_PRIVATE);
        prefs.edit().putString("openId", openId).commit();
    }
}
