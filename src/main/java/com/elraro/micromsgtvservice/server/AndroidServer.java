/*
 * Runs an embedded HTTP server on port 9898 that turns query parameters into playback, remote-key
 * and device-info actions on the TV. serve reads all parameters first, then picks exactly one
 * action by a fixed priority, passes it to ProcessRecMessage or RemoteFactory, and answers in
 * JSONP form callback(json). Live and on-demand playback also report the play to a program server
 * on a background thread through ProcessProgram. One shared instance is kept in a static field,
 * and a static flag in SystemUtils records whether the latest request came from the iqiyi source.
 */
package com.elraro.micromsgtvservice.server;

import android.content.Context;
import android.util.Log;

import com.elraro.micromsgtvservice.ProcessRecMessage;
import com.elraro.micromsgtvservice.aprogram.ProcessProgram;
import com.elraro.micromsgtvservice.factory.RemoteFactory;
import com.elraro.micromsgtvservice.pojo.MediaInfo;
import com.elraro.micromsgtvservice.pojo.Segment;
import com.elraro.micromsgtvservice.util.CallPlayer;
import com.elraro.micromsgtvservice.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class AndroidServer extends NanoHTTPD {
    private final static String TAG = "MicroMsgPushService";
    private final static String ZY = "zy";
    private final static String DY = "dy";
    private final static String SUCCESS = "success";
    private final static String ERROR = "error";
    private Context mContext;
    private ProcessProgram mProcessProgram;
    private ProcessRecMessage mProcessRecMessage;
    public static CallPlayer callPlayer;
    public static AndroidServer instance;

    /**
     * Lazily creates the shared server on the first call; the context passed on any later call is
     * ignored.
     */
    public static AndroidServer getIntance(Context mContext) {
        if (instance == null) {
            instance = new AndroidServer(mContext);
        }
        return instance;
    }

    public AndroidServer(Context context) {
        super(9898);
        mContext = context;
        mProcessRecMessage = ProcessRecMessage.getInstance(context);
        mProcessProgram = new ProcessProgram(mContext);
    }

    @Override
    public Response serve(String uri, Method method, Map<String, String> header,
            Map<String, String> parms, Map<String, String> files) {

        // This default reply is kept unless the mac branch or an error path overwrites it.
        String returnStr = "{\"code\":\"success\"}";
        String callback = "";

        try {
            callback = parms.get("callback");
            String url = parms.get("url");
            String id = parms.get("id");
            String ip = parms.get("ip");
            String key = parms.get("key");
            String indexStr = parms.get("index");
            String type = parms.get("type");
            String name = parms.get("name");
            String openid = parms.get("openid");
            String mac = parms.get("mac");
            String source = parms.get("source");

            // When the request has no mac, the device's own MAC is used; it only appears in the
            // reply to an ip request.
            if (mac == null) {
                mac = SystemUtils.getInstance().getLocalMacAddress();
            }

            String roomid = parms.get("roomid");

            Log.d(TAG, "\n type = " + type + "\n url=" + url + " \n id=" + id + " \n indexStr=" + indexStr +
                    "\n name=" + name + "\n ip = " + ip + "\n openid = " + openid + "\n mac =" + mac
                    + "\n source = " + source);

            int index = 0;
            // This static flag is set on every request, so it always reflects the most recent
            // request's source.
            if ("iqiyi".equals(source)) {
                SystemUtils.isIQiyiSource = true;
            } else {
                SystemUtils.isIQiyiSource = false;
            }

            // 1 直播投屏
            if (("live").equals(type)) {
                // The last argument is 0 for live and 1 for on-demand; it is passed to the program
                // server as the play type.
                processEpgInfo(type, openid, id, roomid, 0);

                mProcessRecMessage.processLiveRec(url, id, name);
            }

            // 通用普通投屏
            else if (("common").equals(type)) {
                mProcessRecMessage.processUrlCommonRec(url, name, false);
            }

            // 2 处理按键
            else if (key != null && !("").equals(key)) {
                RemoteFactory.operateKey(key);
            }

            // 3 返回mac地址
            else if (ip != null && !("").equals(ip)) {
                returnStr = "{\"mac\":" + JSONObject.quote(mac) + "}";
            }

            // 4 音乐、图片播放
            else if ("music".equals(type)) {
                mProcessRecMessage.processMusicImageFromHttpServer(url, name, "music");
            }

            // 图片播放
            else if ("image".equals(type)) {
                mProcessRecMessage.processMusicImageFromHttpServer(url, name, "image");
            }

            // 5 处理点播
            else {
                // 只有url没有id时按普通投屏处理
                if ((id == null || "".equals(id)) && url != null && !"".equals(url)) {
                    mProcessRecMessage.processUrlCommonRec(url, name == null ? "" : name, true);
                } else if (callback != null && !"".equals(callback)) {

                    if (indexStr != null && !"".equals(indexStr)) {
                        // A non-numeric index throws NumberFormatException, which the outer catch
                        // turns into the error reply. A missing index plays from 0.
                        index = Integer.parseInt(indexStr);
                    }

                    if (url != null && !"".equals(url)) {
                        final MediaInfo mi = new MediaInfo();
                        mi.setCategory(DY);
                        mi.setName(url);

                        final Segment seg = new Segment();
                        seg.setId("");
                        seg.setTitle(url);
                        seg.setUrl(url);
                        List<Segment> segList = new ArrayList<Segment>();
                        segList.add(seg);
                        mi.setList(segList);
                    }
                    Log.i(TAG, "play name is: " + name + ", play url is: " + url);
                    processEpgInfo(type, openid, id, roomid, 1);

                    mProcessRecMessage.processOTTRecDirect(url, id, name, String.valueOf(index));

                } else {
                    returnStr = "{\"code\":\"error\"}";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnStr = "{\"code\":\"error\"}";

        }

        // A callback that fails the name pattern is replaced by "". For example, callback=cb1
        // gives cb1({"code":"success"}), while callback=a-b gives ({"code":"success"}).
        if (callback != null && !isCallbackName(callback)) {
            callback = "";
        }
        final String msg = callback + "(" + returnStr + ")";
        return new Response(msg);
    }

    private static boolean isCallbackName(String name) {
        // The first character must be a letter, underscore or dollar sign; the rest may also
        // contain digits and dots, so a.b_1 passes and 1cb does not.
        return name.matches("[A-Za-z_$][A-Za-z0-9_$.]*");
    }

    private void processEpgInfo(final String txtType, final String openId, final String id,
            final String roomId, final int type) {

        // The program-server calls run on their own thread so the HTTP reply is not held up by
        // them. The user's current play record is deleted before the new one is added, in that
        // order.
        new Thread() {
            @Override
            public void run() {
                super.run();

                mProcessProgram.delUserPlayProgram(openId);
                mProcessProgram.addProgram2Server(openId, id, roomId,
                        String.valueOf(type));
            }
        }.start();
    }
}
