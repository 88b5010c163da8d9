/*
 * Reads paged image, video and text recommendation lists from a remote recommend service and
 * parses them with fastjson into the family-share data objects. It also keeps unread counts in a
 * local database through DatabaseHelper: notifyShareInfo broadcasts a new share and then records
 * it, getUnreadData counts the stored rows, and clearUnread removes them. The remaining methods
 * pass data over SkyApplication commands, using the MicroMsgPushService instance as the sender,
 * and return byte arrays for IPC callers.
 */
package com.elraro.micromsgtvservice.share;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.selsarix.familyshareservice.data.ImageData;
import com.selsarix.familyshareservice.data.ImageItem;
import com.selsarix.familyshareservice.data.NotifyItem;
import com.selsarix.familyshareservice.data.TextData;
import com.selsarix.familyshareservice.data.TextItem;
import com.selsarix.familyshareservice.data.UnreadData;
import com.selsarix.familyshareservice.data.VideoData;
import com.selsarix.familyshareservice.data.VideoItem;
import com.skyworth.framework.skysdk.ipc.SkyApplication;
import com.skyworth.framework.skysdk.ipc.SkyCmdURI;
import com.skyworth.framework.skysdk.util.SkyData;
import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;
import com.elraro.micromsgtvservice.MicroMsgPushService;
import com.elraro.micromsgtvservice.database.DatabaseHelper;
import com.elraro.micromsgtvservice.http.HttpClientUtil;
import com.elraro.micromsgtvservice.share.data.AlbumItem;
import com.elraro.micromsgtvservice.util.SystemUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccessShareData {
    private final static String mainDomain = "http://recommend.example/";
    /**
     * Placeholders are filled in this order: mac, page, pagesize; the video URL has userType
     * before mac. The page is offset + 1, so offset is a zero-based page index: offset 0 and
     * pageSize 20 request page=1&pagesize=20.
     */
    private final static String imageUrl = "tvpaiservice/rest/wx/getWxRecommendList?recommendType=2&mac=%s&page=%s&pagesize=%s";
    private final static String videoUrl = "tvpaiservice/rest/wx/getWxRecommendList?recommendType=1&userType=%s&mac=%s&page=%s&pagesize=%s";
    private final static String textUrl = "tvpaiservice/rest/wx/getWxRecommendList?recommendType=3&mac=%s&page=%s&pagesize=%s";

    private final static String TAG = "AccessShareData";

    private Context mContext;

    public AccessShareData(Context context) {
        mContext = context;
    }

    /**
     * Returns an empty ImageData when the request returns null. Total and items are set only after
     * both the "total" and "list" keys parse. A missing key raises NullPointerException, which is
     * caught and also leaves the object empty.
     */
    public ImageData getShareImages(String mac, int offset, int pageSize) {
        ImageData imageData = new ImageData();
        String url = String.format(mainDomain + imageUrl, SystemUtils.formatMac(mac),
                String.valueOf(offset + 1), String.valueOf(pageSize));
        String response = HttpClientUtil.sendGetRequest(url);
        if (response != null) {
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> mapResult = JSON.parseObject(response, Map.class);
                String total = mapResult.get("total").toString();
                List<ImageItem> items = JSON.parseArray(mapResult.get("list").toString(), ImageItem.class);
                imageData.setTotal(Integer.valueOf(total));
                imageData.setItems(items);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        return imageData;
    }

    /**
     * Same image query as getShareImages, but returns the raw body from HttpClientUtil without
     * parsing it.
     */
    public String getResponse(String mac, int offset, int pageSize) {
        String url = String.format(mainDomain + imageUrl, SystemUtils.formatMac(mac),
                String.valueOf(offset + 1), String.valueOf(pageSize));
        return HttpClientUtil.sendGetRequest(url);
    }
    /**
     * Converts each element of the "list" array into an AlbumItem and returns an empty list if the
     * request fails or the array is missing.
     */
    public List<AlbumItem> getShareImagesForPicPlayer(String mac, int offset, int pageSize) {
        List<AlbumItem> list = new ArrayList<AlbumItem>();
        Map map;
        String url = String.format(mainDomain + imageUrl, SystemUtils.formatMac(mac),
                String.valueOf(offset + 1), String.valueOf(pageSize));
        String response = HttpClientUtil.sendGetRequest(url);
        if (response != null) {
            try {
                map = JSON.parseObject(response, Map.class);
                Object obj = map.get("list");
                // The instanceof test also rejects null, so the null check is redundant. A missing
                // list or one that is not an array goes to the throw below.
                if (obj != null && obj instanceof JSONArray) {

                    JSONArray json = (JSONArray) obj;
                    List<AlbumItem> items = new ArrayList<AlbumItem>();
                    for (int i = 0; i < json.size(); i++) {
                        Object jo = json.get(i);
                        items.add(JSON.toJavaObject((JSON) jo, AlbumItem.class));
                    }
                    // The result list is replaced only after every element has converted, so a
                    // failure partway through still returns the empty list.
                    list = items;
                    Log.i(TAG, json.toJSONString());

                } else {
                    // Thrown only to reach the catch below, which leaves the returned list empty.
                    throw new JSONException("no list in response");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public VideoData getShareVideos(String userType, String mac, int offset, int pageSize) {
        String user = "";
        VideoData videoData = new VideoData();
        String formattedMac = SystemUtils.formatMac(mac);
        // Maps "old" to 2 and "child" to 1. Any other userType, null included, sends an empty
        // userType parameter.
        if ("old".equals(userType)) {
            user = "2";
        } else if ("child".equals(userType)) {
            user = "1";
        }
        String url = String.format(mainDomain + videoUrl, user,
                formattedMac, String.valueOf(offset + 1), String.valueOf(pageSize));
        String response = HttpClientUtil.sendGetRequest(url);
        if (response != null) {
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> mapTotal = JSON.parseObject(response, Map.class);
                // The response is parsed twice: once to read total and once to read list.
                String total = mapTotal.get("total").toString();
                @SuppressWarnings("unchecked")
                Map<String, List<VideoItem>> mapResult = JSON.parseObject(response, Map.class);
                List<VideoItem> items = JSON.parseArray(mapResult.get("list").toString(), VideoItem.class);
                for (VideoItem videoItem : items) {
                    String urlValue = videoItem.getUrl();
                    if (urlValue != null) { // 分割参数
                        // Each match is a key=value pair: a run free of ?, = and &, an equals
                        // sign, then a value up to the next & or the end. For
                        // ...?albumId=12&tvId=34&vId= this finds albumId=12, tvId=34 and vId=.
                        Pattern p1 = Pattern.compile("[^?=&]*=[^&]*(?=&|$)");
                        Matcher m1 = p1.matcher(videoItem.getUrl());
                        Map<String, String> params = new HashMap<String, String>();

                        while (m1.find()) {
                            String tmp = m1.group();
                            // split drops trailing empty strings, so "vId=" gives one element and
                            // is skipped with a warning. A value that contains "=", as in a=b=c,
                            // keeps only b.
                            String[] vv = tmp.split("=");
                            if (vv != null && vv.length > 0) {
                                if (vv.length == 1) {
                                    Log.e(TAG, "Warning: Miss value for: " + vv[0]);
                                    continue;
                                }
                                params.put(vv[0], vv[1]);
                            }
                        }

                        // Keys that are absent or have no value set these fields to null.
                        videoItem.setAlbumId(params.get("albumId"));
                        videoItem.setTvId(params.get("tvId"));
                        videoItem.setvId(params.get("vId"));
                    }
                }
                videoData.setTotal(Integer.valueOf(total));
                videoData.setItems(items);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        return videoData;
    }

    /**
     * Same pattern as getShareImages: the result stays empty unless both total and list parse.
     */
    public TextData getShareTexts(String mac, int offset, int pageSize) {
        TextData mTextData = new TextData();
        String url = String.format(mainDomain + textUrl, SystemUtils.formatMac(mac),
                String.valueOf(offset + 1), String.valueOf(pageSize));
        String response = HttpClientUtil.sendGetRequest(url);
        if (response != null) {
            try {
                String total = JSON.parseObject(response, Map.class).get("total").toString();
                List<TextItem> items = JSON.parseArray(JSON.parseObject(response, Map.class).get("list").toString(), TextItem.class);
                mTextData.setTotal(Integer.valueOf(total));
                mTextData.setItems(items);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        return mTextData;
    }

    /**
     * Counts stored unread rows per type. Image and text counts cover all users, while the video
     * count is limited to the given userType. The counts are returned as serialized UnreadData
     * bytes.
     */
    public byte[] getUnreadData(String userType, DatabaseHelper dbHelp) {
        UnreadData data = new UnreadData();
        Cursor imageCursor = dbHelp.query(new String[] {
                "type"
        }, "type=?", new String[] {
                "image_recommend"
        });
        Cursor textCursor = dbHelp.query(new String[] {
                "type"
        }, "type=?", new String[] {
                "msg_recommend"
        });
        Cursor videoCursor = dbHelp.query(new String[] {
                "type", "userType"
        }, "type=? and userType=?", new String[] {
                "media_recommend", userType
        });
        int imageCount = imageCursor.getCount();
        int textCount = textCursor.getCount();
        int videoCount = videoCursor.getCount();
        // All three cursors are closed only after all three counts are read.
        imageCursor.close();
        textCursor.close();
        videoCursor.close();
        data.setImage_unread(imageCount);
        data.setVideo_unread(videoCount);
        data.setText_unread(textCount);
        return SkyObjectByteSerialzie.toBytes(data);
    }

    public void notifyShareInfo(NotifyItem notifyItem, DatabaseHelper dbHelp) {
        Log.d(TAG, "===>notifyShareInfo");
        // Listeners get the broadcast before the share is written to the unread table.
        broadcastData("NOTITY_A_SHARE_INFO", notifyItem);
        upDateUnread(notifyItem, dbHelp);
    }

    /**
     * Video shares are deduplicated by id, so a repeated notification does not add a second unread
     * row. Image and text shares are inserted every time. Other types are not recorded.
     */
    private void upDateUnread(NotifyItem notifyItem, DatabaseHelper dbHelp) {
        Log.d(TAG, "===>upDateUnread");
        // 更新分享未读视频
        if ("media_recommend".equals(notifyItem.getType())) {
            Cursor cursor = dbHelp.queryIdExist(notifyItem.getId());
            Log.d(TAG, "cursor==" + cursor.getCount());
            if (cursor.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("videoId", notifyItem.getId());
                values.put("name", notifyItem.getTitle());
                values.put("time", notifyItem.getDatetime());
                values.put("type", "media_recommend");
                values.put("userType", notifyItem.getUserType());
                values.put("url", notifyItem.getUrl());
                dbHelp.insert(values);
            }
            cursor.close();
        } else if ("image_recommend".equals(notifyItem.getType())) {
            ContentValues values = new ContentValues();
            values.put("time", notifyItem.getDatetime());
            values.put("type", "image_recommend");
            values.put("url", notifyItem.getUrl());
            dbHelp.insert(values);
        } else if ("msg_recommend".equals(notifyItem.getType())) {
            ContentValues values = new ContentValues();
            values.put("time", notifyItem.getDatetime());
            values.put("type", "msg_recommend");
            values.put("ext1", notifyItem.getMsg());
            dbHelp.insert(values);
        }
    }

    /**
     * Image and text unread rows are cleared for every user. Video rows are cleared only for the
     * given userType. Any other type deletes nothing.
     */
    public void clearUnread(String userType, String type, DatabaseHelper dbHelp) {
        dbHelp.getWritableDatabase();
        if ("image_recommend".equals(type) || "msg_recommend".equals(type)) {
            dbHelp.delete("type=?", new String[] {
                    type
            });
        } else if ("media_recommend".equals(type)) {
            dbHelp.delete("type=? and userType=?", new String[] {
                    type, userType
            });
        }
    }

    /**
     * Asks MicroMsgPushService for the bind code over an IPC command and returns its raw reply
     * bytes. A null reply or a bad command URI returns the bytes of the fallback text instead.
     */
    public byte[] getBindCode() {
        String bindCode = "bind code error";
        try {
            SkyCmdURI uriGetBindCode = new SkyCmdURI(
                    "elraro://com.elraro.micromsgtvservice/com.elraro.micromsgtvservice.MicroMsgPushService?cmd=get_bindcode_command_from_share");
            SkyData skyData = new SkyData();
            byte[] bs = SkyApplication.getApplication().execCommand(
                    MicroMsgPushService.getInstance(),
                    uriGetBindCode,
                    SkyObjectByteSerialzie.toBytes(skyData));
            if (bs != null)
                bindCode = new String(bs);
            else {
                return bindCode.getBytes();
            }
            return bs;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
        return bindCode.getBytes();
    }

    /**
     * Runs getprop for net.hostname and returns the first line of its output as bytes in the
     * default charset. Returns zero bytes if the process cannot start or prints nothing.
     */
    public byte[] getDeviceIDFromSys() {
        String deviceID = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop net.hostname");
            InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            try {
                deviceID = bufferedReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Both readers are closed in the finally block, whether or not readLine
                    // succeeded.
                    inputStreamReader.close();
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (deviceID == null) {
            deviceID = "";
        }
        return deviceID.getBytes();
    }

    /**
     * The command string must parse as a SkyCmdURI. If it does not, the error is logged and
     * nothing is sent.
     */
    public void sendData2Target(String command, Object data) {
        try {
            SkyCmdURI uri = new SkyCmdURI(command);
            SkyApplication.getApplication().sendCommand(
                    MicroMsgPushService.getInstance(),
                    uri,
                    SkyObjectByteSerialzie.toBytes(data));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (SkyCmdURI.SkyCmdPathErrorException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the command name in a general broadcast URI and sends the serialized data to every
     * listener of that command.
     */
    public void broadcastData(String command, Object data) {
        SkyCmdURI uri = SkyCmdURI.generalBroadcastCmdUri(command);
        SkyApplication.getApplication().broadcastCmd(MicroMsgPushService.getInstance(),
                uri,
                SkyObjectByteSerialzie.toBytes(data));
    }

}
