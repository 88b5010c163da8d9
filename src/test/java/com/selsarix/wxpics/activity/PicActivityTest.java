package com.selsarix.wxpics.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elraro.micromsgtvservice.MicroMsgPushService;
import com.elraro.micromsgtvservice.R;
import com.elraro.micromsgtvservice.TvHost;
import com.elraro.micromsgtvservice.TvRunner;
import com.elraro.micromsgtvservice.share.data.AlbumItem;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selsarix.wxpics.util.SPUtils;
import com.skyworth.framework.skysdk.ipc.SkyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.cloud.Cloud;

@RunWith(TvRunner.class)
public class PicActivityTest {

    @After
    public void restoreMac() {
        System.setProperty("third.get.mac", "AA:BB:CC:11:22:33");
    }

    @Test
    public void albumPagesBigPictureDeletionsAndQrCode() throws Exception {
        Application app = TvHost.app();
        String mac = useMac("16:00:00:00:00:01");
        for (int i = 0; i < 19; i++) {
            Cloud.addPicture(mac, "n");
        }
        List<String> ids = ids(mac);
        SPUtils.setParam(app, "UPDATE_TIME", "20000101");
        File old = new File(app.getCacheDir(), "afinal/old");
        old.getParentFile().mkdirs();
        old.createNewFile();

        PicActivity a = open(null);
        assertFalse(old.exists());
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), SPUtils.getParam(app, "UPDATE_TIME", ""));
        TvHost.idleUntil(() -> !list(a).contains(null) && shown(cell(a, 0), R.id.imageView)
                && shown(cell(a, 17), R.id.imageView));
        assertEquals(ids, list(a).stream().map(AlbumItem::getRecommendId).collect(Collectors.toList()));
        assertEquals("第1页/共2页", text(a, R.id.tx_picpage));

        cell(a, 5).requestFocus();
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(1000);
        assertEquals("第2页/共2页", text(a, R.id.tx_picpage));
        assertEquals(View.VISIBLE, cell(a, 0).getVisibility());
        assertEquals(View.INVISIBLE, cell(a, 1).getVisibility());
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        idle(1000);
        assertEquals("第1页/共2页", text(a, R.id.tx_picpage));

        // big picture: the first, the next, then across the page to the last one
        cell(a, 0).performClick();
        TvHost.idleUntil(() -> shown(a.getWindow().getDecorView(), R.id.showImageView));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.imgshow_arrow_left).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgshow_arrow_right).getVisibility());
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(0);
        assertTrue(cell(a, 1).isFocused());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgshow_arrow_left).getVisibility());
        cell(a, 17).requestFocus();
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(0);
        assertEquals("第2页/共2页", text(a, R.id.tx_picpage));
        assertTrue(cell(a, 0).isFocused());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.imgshow_arrow_right).getVisibility());

        key(a, KeyEvent.KEYCODE_MENU);
        menu(a, R.id.menu_rotate);
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.showImageView)).getDrawable()).getBitmap();
        assertEquals("36x64", b.getWidth() + "x" + b.getHeight()); // the cloud's pictures are 64x36
        // delete the only picture of the last page: the page index is pulled back
        menu(a, R.id.menu_del);
        confirm();
        TvHost.idleUntil(() -> "第1页/共1页".equals(text(a, R.id.tx_picpage)));
        assertEquals(ids.subList(0, 18), ids(mac));
        assertEquals(18, list(a).size());

        key(a, KeyEvent.KEYCODE_BACK);
        key(a, KeyEvent.KEYCODE_MENU);
        menu(a, R.id.menu_del_some);
        idle(0);
        cell(a, 0).performClick();
        cell(a, 1).performClick();
        assertTrue(((CheckBox) cell(a, 1).findViewById(R.id.ck_ck_item)).isChecked());
        a.findViewById(R.id.tx_del_sure).performClick();
        confirm();
        TvHost.idleUntil(() -> a.isFinishing());
        assertEquals(ids.subList(2, 18), ids(mac));
        assertEquals(app.getString(R.string.del_more_succ), ShadowToast.getTextOfLatestToast());

        File kept = new File(old.getParentFile(), "kept");
        kept.createNewFile();
        PicActivity a2 = open(shadowOf(a).getNextStartedActivity());
        assertTrue(kept.exists()); // same day: the cache stays
        TvHost.idleUntil(() -> list(a2).size() == 16);
        key(a2, KeyEvent.KEYCODE_MENU);
        menu(a2, R.id.menu_del_all);
        confirm();
        TvHost.idleUntil(() -> a2.isFinishing());
        assertTrue(ids(mac).isEmpty());

        PicActivity a3 = open(shadowOf(a2).getNextStartedActivity());
        TvHost.idleUntil(() -> !"".equals(ReflectionHelpers.getField(a3, "mQrcodeBitmapPath")));
        Thread.sleep(6000); // the activity counts the 5 s on the wall clock
        idle(300);
        assertEquals(View.VISIBLE, a3.findViewById(R.id.qrcode_view).getVisibility());
        Bitmap qr = ((BitmapDrawable) ((ImageView) a3.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String ticket = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        SkyApplication.Call sent = SkyApplication.calls.stream()
                .filter(c -> "com.elraro.qrcode.getqrcode".equals(c.cmd())).reduce((x, y) -> y).get();
        assertEquals(new String(sent.body()), ticket);
        assertEquals(app.getString(R.string.guanzhu_selsarix_wx), text(a3, R.id.qrcode_hint0));
        assertEquals(app.getString(R.string.guanzhu_selsarix), text(a3, R.id.qrcode_hint02));
        assertEquals(app.getString(R.string.share_selsarix), text(a3, R.id.qrcode_hint1));
    }

    @Test
    public void pageArithmeticArrowEndsAndDeleteSomeWithNothingChecked() {
        useMac("16:00:00:00:00:02"); // an empty list: the cloud's answers add nothing
        PicActivity a = open(null);
        List<AlbumItem> all = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            AlbumItem item = new AlbumItem();
            item.setRecommendId("r" + i);
            item.setPic("p" + i);
            all.add(item);
        }
        // exactly two pages
        a.albumDataCB(36, 0, all.subList(0, 18));
        assertEquals(36, list(a).size());
        assertNull(list(a).get(18));
        a.albumDataCB(36, 1, all.subList(18, 36));
        assertEquals(all.subList(0, 36), list(a));
        idle(0);
        assertEquals("第1页/共2页", text(a, R.id.tx_picpage));

        // a short last page, arriving before the page ahead of it
        a.albumDataCB(40, 0, all.subList(0, 18));
        a.albumDataCB(40, 2, all.subList(36, 40));
        assertNull(list(a).get(18));
        assertEquals(all.subList(36, 40), list(a).subList(36, 40));
        a.albumDataCB(40, 1, all.subList(18, 36));
        assertEquals(all, list(a));
        idle(0);
        assertEquals("第1页/共3页", text(a, R.id.tx_picpage));

        arrows(a, all.get(0));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.imgshow_arrow_left).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgshow_arrow_right).getVisibility());
        arrows(a, all.get(39));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgshow_arrow_left).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.imgshow_arrow_right).getVisibility());

        key(a, KeyEvent.KEYCODE_MENU);
        menu(a, R.id.menu_del_some);
        idle(0);
        int dialogs = ShadowDialog.getShownDialogs().size();
        a.findViewById(R.id.tx_del_sure).performClick();
        assertEquals(a.getString(R.string.del_pic_some_none), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pollsWaitForTheServiceAndTheBindingEndsWithTheScreen() {
        Application app = TvHost.app();
        TvHost.startService();
        ActivityController<PicActivity> c = Robolectric.buildActivity(PicActivity.class).setup();
        ServiceConnection conn = ReflectionHelpers.getField(c.get(), "serviceConnection");
        c.destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(conn));

        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MicroMsgPushService.class)); // not bound yet
        PicActivity a = open(null);
        idle(300);
        assertFalse(a.isFinishing());
    }

    private static String useMac(String mac) {
        TvHost.startService();
        System.setProperty("third.get.mac", mac);
        return mac;
    }

    private static PicActivity open(Intent intent) {
        PicActivity a = Robolectric.buildActivity(PicActivity.class, intent).setup().get();
        idle(300);
        return a;
    }

    private static List<String> ids(String mac) {
        return Cloud.getPictures(mac).stream().map(p -> (String) p.get("recommendId")).collect(Collectors.toList());
    }

    private static List<AlbumItem> list(PicActivity a) {
        return ReflectionHelpers.getField(a, "mTotalImgList");
    }

    private static View cell(PicActivity a, int i) {
        return ((List<View>) ReflectionHelpers.getField(a, "viewList")).get(i);
    }

    private static boolean shown(View parent, int id) {
        return ((ImageView) parent.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    private static String text(PicActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void key(PicActivity a, int code) {
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static void menu(PicActivity a, int id) {
        ((PopupWindow) ReflectionHelpers.getField(a, "popupWindow")).getContentView().findViewById(id).performClick();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_sure).performClick();
    }

    private static void arrows(PicActivity a, AlbumItem item) {
        ReflectionHelpers.callInstanceMethod(a, "decideShowPicArrow", ClassParameter.from(AlbumItem.class, item));
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
