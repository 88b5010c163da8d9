package com.elraro.micromsgtvservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.elraro.micromsgtvservice.aprogram.ProcessProgram;
import com.elraro.micromsgtvservice.database.DatabaseHelper;
import com.elraro.micromsgtvservice.engine.ServerEngin;
import com.elraro.micromsgtvservice.listener.AlbumListener;
import com.elraro.micromsgtvservice.pojo.NewsRecommendList;
import com.elraro.micromsgtvservice.share.AccessShareData;
import com.elraro.micromsgtvservice.share.data.AlbumItem;
import com.elraro.micromsgtvservice.util.SystemUtils;
import com.elraro.micromsgtvservice.view.SkyDanmuView;
import com.elraro.net.define.NetworkDefs;
import com.selsarix.familyshareservice.ShareServiceApi;
import com.selsarix.familyshareservice.data.ImageData;
import com.selsarix.familyshareservice.data.NotifyItem;
import com.selsarix.familyshareservice.data.TextData;
import com.selsarix.familyshareservice.data.UnreadData;
import com.selsarix.familyshareservice.data.VideoData;
import com.selsarix.familyshareservice.data.VideoItem;
import com.skyworth.framework.skysdk.ipc.SkyApplication;
import com.skyworth.framework.skysdk.ipc.SkyCmdURI;
import com.skyworth.framework.skysdk.push.SkyPush;
import com.skyworth.framework.skysdk.util.SkyData;
import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import stubs.cloud.Cloud;

/** The service's jobs: start, bind and QR codes, player exit, network up, unread counts, the family-share API, user mode and media look-up; then the rules they rest on. */
@RunWith(TvRunner.class)
public class ServiceJobsTest {

    private static final String SVC = "elraro://com.elraro.micromsgtvservice/com.elraro.micromsgtvservice.MicroMsgPushService?cmd=";
    private static final String TIP = "com.skyworth.micromsg.TipActivity";
    private static final String NET_ERROR = "网络异常，请稍微再试!";

    @After
    public void restore() {
        System.clearProperty("selsarix.scene");
        TvHost.app();
    }

    @Test
    public void appStartsTheService() {
        Intent started = shadowOf(TvHost.app()).getNextStartedService();
        assertEquals(MicroMsgPushService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void serviceStartUp() throws Exception {
        Application app = TvHost.app();
        ReflectionHelpers.setStaticField(SkyDanmuView.class, "instance", null);
        MicroMsgPushService.isAddWindowManage = false;
        String pushId = SkyPush.regId;
        MicroMsgPushService service = startSettled(String.valueOf(System.nanoTime()));
        assertNotEquals(pushId, SkyPush.regId);
        assertTrue(SkyDanmuView.getView(service).isAttachedToWindow());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("com.elraro.usermode")));
        assertNotNull(exec("GET_UNREAD_COUNTER", "userType", "old"));
        TvHost.idleUntil(() -> String.valueOf(get("http://127.0.0.1:9898/?ip=1")).contains("{\"mac\":"));
    }

    @Test
    public void bindCode() throws Exception {
        MicroMsgPushService service = startSettled(String.valueOf(System.nanoTime()));
        String mac = "e4" + System.nanoTime();
        System.setProperty("third.get.mac", mac);
        SystemUtils.saveBindCode(service, "11112222");
        SkyApplication.calls.clear();
        assertEquals("11112222", new String(exec("com.elraro.micromsgtvservice.getbindcode")));
        TvHost.idleUntil(() -> sent("broadcast", null, "SEND_BIND_CODE", String.valueOf(Cloud.getBindCode(mac)).getBytes()));
        assertEquals(Cloud.getBindCode(mac), SystemUtils.getBindCode(service));
        assertTrue(sent("send", TIP, "BINDCODE", Cloud.getBindCode(mac).getBytes()));
    }

    @Test
    public void qrCode() throws Exception {
        AtomicReference<String> url = new AtomicReference<>();
        TvHost.startService().setCallBackListener(new AlbumListener() {
            public void albumDataCB(int total, int page, List<AlbumItem> items) {
            }

            public void qrCodeCB(String qr) {
                url.set(qr);
            }
        });
        SkyApplication.calls.clear();
        exec("com.elraro.micromsgtvservice.getqrcode");
        TvHost.idleUntil(() -> url.get() != null
                && sent("broadcast", null, "broadcast_qrcode_command", SkyObjectByteSerialzie.toBytes(url.get())));
        assertTrue(url.get().startsWith("http://we.qq.com/d/"));
        assertTrue(sent("send", "com.elraro.qrcode.SkyQrcode", "com.elraro.qrcode.getqrcode", url.get().getBytes()));
    }

    @Test
    public void playerExitDeletesTheUsersEpg() throws Exception {
        ProcessProgram program = new ProcessProgram(TvHost.startService());
        String openId = "o" + System.nanoTime();
        program.saveProgramOpenId(openId);
        assertTrue(program.addProgram2Server(openId, "42", "", "1"));
        exec("Player_State", "value", "STATE_PLAYING");
        assertTrue(epg(openId));
        exec("Player_State", "value", "STATE_INITIATIVE_EXITED");
        assertFalse(epg(openId));
    }

    @Test
    public void networkUpRegistersAndAddsTheOverlay() throws Exception {
        String uid = String.valueOf(System.nanoTime());
        MicroMsgPushService service = startSettled(uid);
        String mac = "e7" + System.nanoTime();
        System.setProperty("third.get.mac", mac);
        MicroMsgPushService.isFirstReg = false;
        MicroMsgPushService.isAddWindowManage = false;
        ReflectionHelpers.setStaticField(SkyDanmuView.class, "instance", null);
        SkyApplication.getApplication().execCommand(null, new SkyCmdURI(SVC + "TC_NETWORK_BROADCAST_NET_CONNECTE_STATE_CHANGED"),
                SkyObjectByteSerialzie.toBytes(NetworkDefs.NetworkState.CONNECT_WAN));
        TvHost.idleUntil(() -> registered(mac, uid));
        assertTrue(SkyDanmuView.getView(service).isAttachedToWindow());
    }

    @Test
    public void unreadCounts() throws Exception {
        Application app = TvHost.app();
        TvHost.startService();
        ReflectionHelpers.setStaticField(ProcessRecMessage.class, "mProcessRecMessage", null);
        System.setProperty("selsarix.scene", "child");
        SkyApplication.calls.clear();
        app.sendBroadcast(new Intent(SkyPush.ACTION_MESSAGE).setPackage(app.getPackageName()).putExtra("MSG_RESULT_KEY",
                "{\"type\":\"media_recommend\",\"id\":\"v8\",\"title\":\"t\",\"url\":\"http://v/8\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent("broadcast", null, "NOTITY_A_SHARE_INFO", null));
        assertEquals(1, unread("child").getVideo_unread());
        exec("CLEAR_UNREAD_MSG", "userType", "child", "type", "media_recommend");
        assertEquals(0, unread("child").getVideo_unread());
    }

    @Test
    public void familyShareApiOfAnotherApp() throws Exception {
        MicroMsgPushService service = TvHost.startService();
        String mac = "f9" + System.nanoTime();
        Cloud.addPicture(mac, "Tom");
        Cloud.addVideo(mac, "old", "Film", "http://v/p?albumId=7&x=1&tvId=8");
        Cloud.addText(mac, "hello");
        NotifyItem text = new NotifyItem();
        text.setType("msg_recommend");
        new AccessShareData(service).notifyShareInfo(text, new DatabaseHelper(service));
        OtherApp other = new OtherApp();
        SkyApplication.register(other);
        ShareServiceApi api = new ShareServiceApi(other);
        assertEquals(1, api.getUnreadCounter("old").getText_unread());
        api.clearUnreadMsg("old", "msg_recommend");
        assertEquals(0, api.getUnreadCounter("old").getText_unread());
        SystemUtils.saveBindCode(service, "33334444");
        assertEquals("33334444", api.getBindCode());
        Process uname = new ProcessBuilder("uname", "-n").start();
        assertEquals(new String(uname.getInputStream().readAllBytes()).trim(), api.getDeviceID());
        api.getImageInfo(mac, 0, 10);
        api.getVideoInfo("old", mac, 0, 10);
        api.getTextInfo(mac, 0, 10);
        assertEquals("Tom", other.answer("GET_IMAGE_INFO", ImageData.class).getItems().get(0).getNickname());
        VideoItem video = other.answer("GET_VIDEO_INFO", VideoData.class).getItems().get(0);
        assertEquals("7 8", video.getAlbumId() + " " + video.getTvId()); // tvId is the last parameter
        assertEquals("hello", other.answer("GET_TEXT_INFO", TextData.class).getItems().get(0).getMsg());
        assertEquals("Tom", new AccessShareData(service).getShareImagesForPicPlayer(mac, 0, 10).get(0).getNickname());
    }

    @Test
    public void userMode() {
        Application app = TvHost.app();
        TvHost.startService();
        app.sendBroadcast(new Intent("com.elraro.usermode").putExtra("userType", "old"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SystemUtils.isInUserMode);
        app.sendBroadcast(new Intent("com.elraro.usermode").putExtra("userType", "normal"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SystemUtils.isInUserMode);
    }

    @Test
    public void mediaLookUp() {
        TvHost.app();
        ServerEngin engin = ServerEngin.getInstance();
        NewsRecommendList found = engin.searchMeida("地球", 1, 10);
        assertEquals("2", found.getTotal());
        assertEquals("1001", found.getList().get(0).getId());
        assertEquals("1004", engin.searchMeida("地球", 5, 1).getList().get(0).getId()); // past the end: the last page
        assertEquals("快乐大本营", engin.getMediaInfo("1002").getName());
        assertEquals(5, engin.getSegMentList("1003", "dsj").getList().size());
        assertEquals("1002-3", engin.getZySegMentList("1002", "zy").getList().get(2).getId());
    }

    // ---- the rules ----

    @Test
    public void overlayFillsADisplayOfAnyWidth() {
        ReflectionHelpers.setStaticField(SkyDanmuView.class, "instance", null);
        System.setProperty("display.width", "3840");
        try {
            assertEquals(3840, SkyDanmuView.getView(TvHost.app()).getLayoutParams().width);
        } finally {
            System.setProperty("display.width", "1920");
            ReflectionHelpers.setStaticField(SkyDanmuView.class, "instance", null);
        }
    }

    @Test
    public void malformedBindCodeAnswerSendsTheNetworkErrorAndSavesNothing() {
        TvHost.app();
        MicroMsgPushService service = Robolectric.buildService(MicroMsgPushService.class).get();
        SystemUtils.saveBindCode(service, "55556666");
        for (String answer : new String[] {"", "12345:6789", "1234567:89"}) {
            SkyApplication.calls.clear();
            service.notifyBindCode(answer);
            assertEquals("55556666", SystemUtils.getBindCode(service));
            assertTrue(sent("send", TIP, "BINDCODE", NET_ERROR.getBytes()));
            assertTrue(sent("broadcast", null, "SEND_BIND_CODE", NET_ERROR.getBytes()));
        }
    }

    @Test
    public void qrFlowAuthorizesOnlyAnUnboundDeviceWhoseStatusIsKnown() {
        Application app = TvHost.app();
        List<String> tickets = new ArrayList<>();
        String mac = "q" + System.nanoTime();
        assertTrue(qr(app, mac, tickets).contains("/device/authorize_device"));
        assertFalse(qr(app, mac, tickets).contains("/device/authorize_device")); // already bound
        assertEquals(2, tickets.size());
        assertEquals(tickets.get(0), tickets.get(1));
        String bad = "q " + System.nanoTime(); // no status URL can carry this id: the check fails
        assertFalse(qr(app, bad, tickets).contains("/device/authorize_device"));
        assertFalse(Cloud.getAuthorizedDevices().stream().anyMatch(id -> id.startsWith(bad)));
        assertEquals(2, tickets.size());
    }

    @Test
    public void unreadCountsPerTypeAndUserTypeClearedByType() {
        Application app = TvHost.app();
        DatabaseHelper db = new DatabaseHelper(app);
        AccessShareData share = new AccessShareData(app);
        share(share, db, "image_recommend", null, null);
        share(share, db, "msg_recommend", null, null);
        share(share, db, "media_recommend", "child", "v1");
        share(share, db, "media_recommend", "child", "v1"); // the same video again is not counted
        share(share, db, "media_recommend", "old", "v2");
        share(share, db, "media_recommend", "old", "v3");
        assertEquals("1,1,1", counts(share, db, "child")); // image, text, video
        assertEquals("1,1,2", counts(share, db, "old"));
        share.clearUnread("child", "media_recommend", db);
        assertEquals("1,1,0", counts(share, db, "child"));
        assertEquals("1,1,2", counts(share, db, "old"));
        share.clearUnread("child", "image_recommend", db);
        assertEquals("0,1,2", counts(share, db, "old"));
        share.clearUnread("old", "msg_recommend", db);
        assertEquals("0,0,0", counts(share, db, "child"));
    }

    @Test
    public void userIdCachedAskedOrUnusable() {
        Application app = TvHost.app();
        SharedPreferences prefs = app.getSharedPreferences("app_info", 0);
        SystemUtils utils = SystemUtils.getInstance();
        String mac = "u" + System.nanoTime();
        prefs.edit().putString("uid", "77").commit();
        assertEquals("77", utils.getUserID(app, mac));
        prefs.edit().clear().commit();
        // this mac turns the query into a device registration: the cloud answers "0", no quoted id
        assertEquals("1", utils.getUserID(app, "&_r=res/deService/register"));
        assertNull(prefs.getString("uid", null));
        String asked = utils.getUserID(app, mac);
        assertTrue(Long.parseLong(asked) > 10000);
        assertEquals(asked, prefs.getString("uid", null));
    }

    @Test
    public void searchPastTheEndClampsToTheLastPage() {
        TvHost.app(); // the empty key finds the cloud's whole catalogue: 1001..1004
        ServerEngin engin = ServerEngin.getInstance();
        assertEquals(4, engin.searchMeida("", 3, 10).getList().size()); // 4 <= 10: one page
        NewsRecommendList last = engin.searchMeida("", 5, 3); // 3 + 1: two pages
        assertEquals(1, last.getList().size());
        assertEquals("1004", last.getList().get(0).getId());
    }

    // ---- helpers ----

    /**
     * Starts the service with this user id, and waits for its start-up registration (the only one
     * carrying that id) and bind code, so that no start-up thread of an earlier test is left.
     */
    private static MicroMsgPushService startSettled(String uid) {
        TvHost.app().getSharedPreferences("app_info", 0).edit().putString("uid", uid).commit();
        MicroMsgPushService service = TvHost.startService();
        TvHost.idleUntil(() -> registered(TvHost.MAC, uid)
                && SystemUtils.getBindCode(service).equals(Cloud.getBindCode(TvHost.MAC)));
        return service;
    }

    private static boolean registered(String mac, String uid) {
        return uid.equals(Cloud.getRegisteredDevices().getOrDefault(mac, Map.of()).get("uid"));
    }

    private static byte[] exec(String cmd, String... keyValues) throws Exception {
        SkyData data = new SkyData();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.add(keyValues[i], keyValues[i + 1]);
        }
        return SkyApplication.getApplication().execCommand(null, new SkyCmdURI(SVC + cmd), data.toBytes());
    }

    private static boolean sent(String kind, String target, String cmd, byte[] body) {
        return SkyApplication.calls.stream().anyMatch(c -> c.kind().equals(kind) && Objects.equals(target, c.target())
                && c.cmd().equals(cmd) && (body == null || Arrays.equals(body, c.body())));
    }

    private static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean epg(String openId) {
        return Cloud.getEpgEntries().stream().anyMatch(e -> openId.equals(e.get("openid")));
    }

    private static UnreadData unread(String userType) throws Exception {
        return SkyObjectByteSerialzie.toObject(exec("GET_UNREAD_COUNTER", "userType", userType), UnreadData.class);
    }

    /** Runs the QR flow for this mac on the test's thread; returns what the cloud logged meanwhile. */
    private static String qr(Application app, String mac, List<String> tickets) {
        System.setProperty("third.get.mac", mac);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            new AccessQrcodeInfo(app, tickets::add).new RegisterThread().run();
        } finally {
            System.setOut(out);
        }
        return log.toString();
    }

    private static void share(AccessShareData share, DatabaseHelper db, String type, String userType, String id) {
        NotifyItem item = new NotifyItem();
        item.setType(type);
        item.setUserType(userType);
        item.setId(id);
        share.notifyShareInfo(item, db);
    }

    private static String counts(AccessShareData share, DatabaseHelper db, String userType) {
        UnreadData d = SkyObjectByteSerialzie.toObject(share.getUnreadData(userType, db), UnreadData.class);
        return d.getImage_unread() + "," + d.getText_unread() + "," + d.getVideo_unread();
    }

    /** Another TV app calling the service through ShareServiceApi; keeps the answers sent to it. */
    private static class OtherApp implements SkyApplication.SkyCmdConnectorListener {
        final Map<String, byte[]> answers = new HashMap<>();

        <T> T answer(String cmd, Class<T> type) {
            return SkyObjectByteSerialzie.toObject(answers.get(cmd), type);
        }

        public void onResult(String from, String cmd, byte[] body) {
            answers.put(cmd, body);
        }

        public String getCmdClassName() {
            return "tv.OtherApp";
        }

        public void onCmdConnectorInit() {
        }

        public byte[] onHandler(String from, String cmd, byte[] body) {
            return null;
        }

        public byte[] requestPause(String from, String target, byte[] body) {
            return null;
        }

        public byte[] requestResume(String from, String target, byte[] body) {
            return null;
        }

        public byte[] requestRelease(String from, String target, byte[] body) {
            return null;
        }

        public byte[] requestStartToVisible(String from, String target, byte[] body) {
            return null;
        }

        public byte[] requestStartToForground(String from, String target, byte[] body) {
            return null;
        }
    }
}
