/*
 * Drives the TV service through its real entry points: HTTP queries to the cast server on 9898,
 * push broadcasts carrying JSON, and named remote keys. Effects are read from recording stubs:
 * SkyMediaApi.played, VirtualInput.events, SkyDEApi.keys, SkyApplication.calls, the Cloud stub and
 * the app database. The service is started once and shared, so setUp resets the ProcessRecMessage
 * singleton and the recorders before each test. Ids and openids carry the suffix u, so value
 * searches in Cloud and the database find only this test's records.
 */
package com.elraro.micromsgtvservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.elraro.de.api.SkyDEApi;
import com.elraro.media.api.SkyMediaApi;
import com.elraro.media.base.SkyMediaItem;
import com.elraro.media.base.SkyMediaItem.SkyMediaType;
import com.elraro.micromsgtvservice.database.DatabaseHelper;
import com.elraro.micromsgtvservice.factory.RemoteFactory;
import com.elraro.micromsgtvservice.util.SystemUtils;
import com.elraro.micromsgtvservice.view.SkyDanmuView;
import com.selsarix.familyshareservice.data.NotifyItem;
import com.skyworth.framework.skysdk.ipc.SkyApplication;
import com.skyworth.framework.skysdk.jni.VirtualInput;
import com.skyworth.framework.skysdk.push.SkyPush;
import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import stubs.cloud.Cloud;

/** Cast server, push messages, push id, app id and recovery broadcasts, remote keys. */
@RunWith(TvRunner.class)
public class CastAndPushTest {

    /**
     * Replies are JSONP-style: the accepted callback name, if any, followed by one of these
     * parenthesized objects.
     */
    private static final String OK = "({\"code\":\"success\"})", ERR = "({\"code\":\"error\"})";
    private final String u = "5x" + System.nanoTime();
    private Application app;

    @Before
    public void setUp() {
        app = TvHost.app();
        // Drops the cached ProcessRecMessage so the next getInstance creates a new one.
        ReflectionHelpers.setStaticField(ProcessRecMessage.class, "mProcessRecMessage", null);
        SkyMediaApi.played.clear();
        VirtualInput.events.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("selsarix.scene");
    }

    @Test
    public void castServerPlaysKeysAndAnswers() throws Exception {
        serve();
        // A live cast plays a LIVE item that needs parsing and has the cinema extra. It uploads an
        // EPG entry of media type 0 and answers with cb around success.
        assertEquals("cb" + OK, http("type=live&id=C1&name=CCTV&url=http://a/l&openid=o" + u + "&callback=cb"));
        SkyMediaItem i = last();
        assertEquals(SkyMediaType.LIVE, i.type);
        assertEquals("C1 CCTV true true", i.id + " " + i.name + " " + i.needParse + " " + i.extra.get("cinema"));
        // epg polls because the entry may reach Cloud after the HTTP answer.
        assertEquals("0 C1 " + TvHost.MAC, epg("o" + u));
        http("type=common&url=http://a/c.mp4&name=c");
        assertItem(SkyMediaType.MOVIE, "http://a/c.mp4", "c", false);
        // key=up becomes a VirtualInput click of key code 19.
        assertTrue(http("key=up").endsWith(OK));
        assertTrue(VirtualInput.events.contains("clickKey 19"));
        // ip=1 answers with the TV's MAC, unless a mac parameter is given, in which case that
        // value is echoed.
        assertTrue(http("ip=1").endsWith("({\"mac\":\"" + TvHost.MAC + "\"})"));
        assertTrue(http("ip=1&mac=a%22b").endsWith("({\"mac\":\"a\\\"b\"})")); // the mac stays one JSON string
        http("type=music&url=http://a/m.mp3&name=m");
        assertItem(SkyMediaType.MUSIC, "http://a/m.mp3", "m", false);
        http("type=image&url=http://a/p.png&name=p");
        assertItem(SkyMediaType.IMAGE, "http://a/p.png", "p", false);
        // An id with no type plays an indexed video. Index 2 lands in child_id, phone is set, and
        // the EPG entry has media type 1.
        assertEquals("cb" + OK, http("id=V" + u + "&index=2&name=v&callback=cb&openid=p" + u));
        i = last();
        assertEquals("V" + u + " v 2 true", i.id + " " + i.name + " " + i.extra.get("child_id") + " " + i.extra.get("phone"));
        assertEquals("1 V" + u + " " + TvHost.MAC, epg("p" + u));
        http("url=http://a/u.mp4");
        assertItem(SkyMediaType.MOVIE, "http://a/u.mp4", "", true);
        int n = SkyMediaApi.played.size();
        // A name alone matches no branch: the reply is ERR and the played count stays n.
        assertTrue(http("name=x").endsWith(ERR));
        assertEquals(n, SkyMediaApi.played.size());
    }

    @Test
    public void castServerBranchOrderCallbackNameAndIndex() throws Exception {
        serve();
        // type is checked before key and ip, so these two requests play media and VirtualInput
        // stays empty.
        assertTrue(http("type=live&key=up&ip=1&id=C2&name=x").endsWith(OK));
        assertEquals(SkyMediaType.LIVE, last().type);
        http("type=common&key=up&url=http://a/k");
        assertItem(SkyMediaType.MOVIE, "http://a/k", null, false);
        assertTrue(VirtualInput.events.isEmpty());
        int n = SkyMediaApi.played.size();
        // A music or image type without a url falls through to key, then ip, and neither request
        // plays anything.
        assertTrue(http("key=left&ip=1&type=music").endsWith(OK));
        assertTrue(VirtualInput.events.contains("clickKey 21"));
        assertTrue(http("ip=1&type=image&id=3&callback=cb").contains("mac"));
        assertEquals(n, SkyMediaApi.played.size());
        // With a url, the music type wins over id, so the item is MUSIC rather than an indexed
        // video.
        http("type=music&id=9&callback=cb&url=http://a/m2");
        assertEquals(SkyMediaType.MUSIC, last().type);
        http("url=http://a/j&callback=cb");
        assertItem(SkyMediaType.MOVIE, "http://a/j", "", true);
        // An unsafe callback such as <script> is dropped and the bare object returned, while a
        // name like ok.f$_1 is kept.
        assertEquals(OK, http("id=9&callback=%3Cscript%3E"));
        assertEquals("ok.f$_1" + OK, http("id=9&callback=ok.f$_1"));
        n = SkyMediaApi.played.size();
        // A non-numeric index gives ERR with the callback kept, and nothing plays.
        assertEquals("cb" + ERR, http("id=9&callback=cb&index=x"));
        assertEquals(n, SkyMediaApi.played.size());
    }

    @Test
    public void pushMessagesPlayKeysAndComment() {
        serve();
        // A wx push with id, index and source plays a MOVIE with child_id 3 and uploads a type-1
        // EPG entry. It records play history with rsPath id/s5/3 and the url's query intact, and
        // saves the openid.
        push("{\"type\":\"wx\",\"txtype\":\"txwx\",\"openid\":\"f" + u + "\",\"id\":\"F" + u
                + "\",\"name\":\"the film\",\"index\":\"3\",\"source\":\"s5\",\"url\":\"http://a/f?p=1&q=2\"}");
        SkyMediaItem i = last();
        assertEquals("MOVIE F" + u + " the film 3", i.type + " " + i.id + " " + i.name + " " + i.extra.get("child_id"));
        assertEquals("1 F" + u + " " + TvHost.MAC, epg("f" + u));
        TvHost.idleUntil(() -> Cloud.getPlayHistory().stream().anyMatch(h -> ("F" + u + "/s5/3").equals(h.get("rsPath"))
                && ("f" + u).equals(h.get("uid")) && "http://a/f?p=1&q=2 the film".equals(h.get("url") + " " + h.get("title"))));
        assertEquals("f" + u, app.getSharedPreferences("app_info", 0).getString("openId", null));
        // A key field makes the push a remote key; down is code 20.
        push("{\"type\":\"wx\",\"key\":\"down\"}");
        assertTrue(VirtualInput.events.contains("clickKey 20"));
        // flag works like the cast server's type: live gives LIVE, common a MOVIE that needs no
        // parsing.
        push("{\"type\":\"wx\",\"flag\":\"live\",\"id\":\"L" + u + "\",\"name\":\"CCTV5\",\"url\":\"http://a/l\"}");
        assertEquals("LIVE L" + u + " CCTV5", last().type + " " + last().id + " " + last().name);
        push("{\"type\":\"wx\",\"flag\":\"common\",\"url\":\"http://a/c\",\"name\":\"c5\"}");
        assertItem(SkyMediaType.MOVIE, "http://a/c", "c5", false);
        push("{\"type\":\"wx\",\"url\":\"http://a/w\"}");
        assertItem(SkyMediaType.MOVIE, "http://a/w", "", true);
        // A dm push shows its msg as a danmaku on the overlay view's first child.
        push("{\"type\":\"dm\",\"msg\":\"hi" + u + "\"}");
        DanmakuSurfaceView v = (DanmakuSurfaceView) SkyDanmuView.getView(app).getChildAt(0);
        assertTrue(v.danmakus.stream().anyMatch(d -> ("hi" + u).equals(d.text)));
    }

    @Test
    public void picturePushShowsPopupThatOpensThePicture() {
        // With no scene property the push opens a dialog starting with the nickname. Its confirm
        // button starts PicSingleActivity with picuri and picid, then closes the dialog.
        push("{\"type\":\"image_recommend\",\"nickname\":\"Tom" + u + "\",\"pic\":\"http://a/" + u
                + ".png\",\"recommendId\":\"7\"}");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(((TextView) d.findViewById(R.id.tx_new_msg)).getText().toString().startsWith("Tom" + u + " "));
        d.findViewById(R.id.btn_msg_sure).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("com.selsarix.wxpics.activity.PicSingleActivity", i.getComponent().getClassName());
        assertEquals("http://a/" + u + ".png 7", i.getStringExtra("picuri") + " " + i.getStringExtra("picid"));
        assertFalse(d.isShowing());
    }

    @Test
    public void picturePushInOldSceneIsStoredAndBroadcast() {
        // In the old scene the push is broadcast untargeted as a serialized NotifyItem and stored
        // once in the database under its type and url.
        System.setProperty("selsarix.scene", "old");
        SkyApplication.calls.clear();
        String pic = "http://a/" + u + ".png";
        push("{\"type\":\"image_recommend\",\"nickname\":\"N\",\"pic\":\"" + pic + "\",\"recommendId\":\"8\"}");
        NotifyItem n = null;
        // Keeps the last matching untargeted call; if none arrives, n stays null and the assert
        // below throws.
        for (SkyApplication.Call c : SkyApplication.calls) {
            if ("NOTITY_A_SHARE_INFO".equals(c.cmd()) && c.target() == null) {
                n = SkyObjectByteSerialzie.toObject(c.body(), NotifyItem.class);
            }
        }
        assertEquals(pic + " old N", n.getUrl() + " " + n.getUserType() + " " + n.getNickname());
        try (Cursor c = new DatabaseHelper(app).query(null, "type=? and url=?", new String[] {"image_recommend", pic})) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void mediaRecommendUserTypeOverridesScene() {
        // The pushed userType decides the stored scene regardless of the property: 1 gives child,
        // 3 gives old, and 2 gives old even while the scene is child.
        System.setProperty("selsarix.scene", "old");
        push(media(u + "a", "1"));
        push(media(u + "b", "3"));
        System.setProperty("selsarix.scene", "child");
        push(media(u + "c", "2"));
        assertEquals("child old old", userType(u + "a") + " " + userType(u + "b") + " " + userType(u + "c"));
    }

    @Test
    public void malformedPushOrUnknownKeyChangesNothing() {
        SkyDEApi.keys.clear();
        // Truncated JSON, a null extra, an empty string and an unknown key name must all pass
        // without throwing. None may start media, a key click, a device-engine key or a dialog.
        push("{\"type\":\"wx\",\"id\":");
        push(null);
        ProcessRecMessage.getInstance(app).receivePushData(""); // parses to no map at all
        push("{\"type\":\"wx\",\"key\":\"jump\"}");
        RemoteFactory.operateKey("jump");
        assertTrue(SkyMediaApi.played.isEmpty() && VirtualInput.events.isEmpty() && SkyDEApi.keys.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushIdIsSavedAndPosted() {
        // The REGID broadcast saves the push id locally and posts it to Cloud keyed by this TV's
        // MAC.
        app.sendBroadcast(new Intent(SkyPush.ACTION_REGID).setPackage(app.getPackageName())
                .putExtra("REGID_RESULT_REGID_KEY", u));
        TvHost.idleUntil(() -> u.equals(SystemUtils.getPushId(app)));
        assertEquals(u, Cloud.getPushIds().get(TvHost.MAC));
    }

    @Test
    public void appIdIsSaved() {
        // The flag is reset first, so waiting on it proves this broadcast set it.
        MicroMsgPushService.isRegisterPushSuccess = false;
        app.sendBroadcast(new Intent(SkyPush.ACTION_REGISTRATION).setPackage(app.getPackageName())
                .putExtra("registration_id", u));
        TvHost.idleUntil(() -> MicroMsgPushService.isRegisterPushSuccess);
        assertEquals(u, app.getSharedPreferences("app_info", 0).getString("rid", null));
    }

    @Test
    public void recoveryDeletesAllPicturesOfThisTv() throws InterruptedException {
        serve();
        Cloud.addPicture(TvHost.MAC, "r");
        // RECOVERY_START removes every Cloud picture for this MAC; the sleep lets any delayed kill
        // happen before the process check.
        app.sendBroadcast(new Intent("com.elraro.action.RECOVERY_START").setPackage(app.getPackageName()));
        TvHost.idleUntil(() -> Cloud.getPictures(TvHost.MAC).isEmpty());
        Thread.sleep(300);
        assertFalse(ShadowProcess.wasKilled(Process.myPid())); // the service's crash handler kills it
    }

    @Test
    public void remoteKeysReachVirtualInputAndPowerTheDeviceEngine() {
        serve();
        SkyDEApi.keys.clear();
        List<String> clicks = new ArrayList<>();
        // Eleven names become VirtualInput clicks in call order, while power alone goes to
        // SkyDEApi instead.
        for (String k : "up down left right ok return home menu plus minus mute power".split(" ")) {
            RemoteFactory.operateKey(k);
        }
        for (String e : VirtualInput.events) {
            if (e.startsWith("clickKey ")) {
                clicks.add(e.substring(9));
            }
        }
        assertEquals("[19, 20, 21, 22, 23, 4, 3, 82, 24, 25, 164]", clicks.toString());
        assertEquals("[SKY_KEY_POWER]", SkyDEApi.keys.toString());
    }

    /** The service as the program starts it, and its cast server answering on 9898. */
    private static void serve() {
        // Starts the service only while no instance exists, so one cast server serves every test.
        if (MicroMsgPushService.instance == null) {
            TvHost.startService();
        }
        TvHost.idleUntil(() -> {
            // A successful TCP connect to 9898 is the readiness signal; the socket closes at once.
            try (Socket s = new Socket("127.0.0.1", 9898)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    private static String http(String query) throws IOException {
        // Sends a GET to the root path and decodes the whole body as UTF-8; the query must already
        // be URL-encoded, as with %22 and %3C.
        return new String(new URL("http://127.0.0.1:9898/?" + query).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private void push(String json) {
        // Sends json as MSG_RESULT_KEY of the push broadcast, then idles the main looper so the
        // receiver has run before any assertion.
        app.sendBroadcast(new Intent(SkyPush.ACTION_MESSAGE).setPackage(app.getPackageName()).putExtra("MSG_RESULT_KEY", json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String media(String id, String userType) {
        return "{\"type\":\"media_recommend\",\"id\":\"" + id + "\",\"userType\":\"" + userType + "\",\"title\":\"t\",\"url\":\"http://a/v\"}";
    }

    /**
     * Reads userType from the row queryIdExist finds; the cursor must move to the first row before
     * getString.
     */
    private String userType(String id) {
        try (Cursor c = new DatabaseHelper(app).queryIdExist(id)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndex("userType"));
        }
    }

    private static SkyMediaItem last() {
        // Throws IndexOutOfBoundsException when nothing has played yet.
        return SkyMediaApi.played.get(SkyMediaApi.played.size() - 1);
    }

    private static void assertItem(SkyMediaType type, String url, String name, boolean parse) {
        SkyMediaItem i = last();
        // Compares the four values as one string so a failure shows them together; a null name
        // prints as null.
        assertEquals(type + " " + url + " " + name + " " + parse, i.type + " " + i.url + " " + i.name + " " + i.needParse);
    }

    /** "media_type id mac" of the EPG entry the cloud got for this openid. */
    private static String epg(String openid) {
        // The one-slot array lets the lambda keep the found entry while idleUntil repeats the
        // search until an entry with this openid exists.
        Map<String, String>[] e = new Map[1];
        TvHost.idleUntil(() -> (e[0] = Cloud.getEpgEntries().stream().filter(x -> openid.equals(x.get("openid")))
                .findFirst().orElse(null)) != null);
        return e[0].get("media_type") + " " + e[0].get("id") + " " + e[0].get("mac");
    }
}
