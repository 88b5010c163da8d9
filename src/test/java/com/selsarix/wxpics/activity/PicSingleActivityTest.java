/*
 * Drives PicSingleActivity under Robolectric against the in-memory Cloud server. A picture is
 * added for TvHost.MAC, and its served URL and id go to the activity as the "picuri" and "picid"
 * extras. The menu key and popup items then rotate and delete it. The helpers keep a fixed order:
 * menu presses KEYCODE_MENU so the popup exists, then clicks the item in the latest popup window,
 * and delete also confirms the latest dialog. Results are read back from both the ImageView bitmap
 * and Cloud's stored list.
 */
package com.selsarix.wxpics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.elraro.micromsgtvservice.R;
import com.elraro.micromsgtvservice.TvHost;
import com.elraro.micromsgtvservice.TvRunner;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.Cloud;

@RunWith(TvRunner.class)
public class PicSingleActivityTest {

    @Test
    public void showsRotatesAndDeletesThePicture() {
        // Cloud.addPicture returns the new recommendId and stores a 64x36 PNG under it, served at
        // /pics/<id>.png.
        String id = Cloud.addPicture(TvHost.MAC, "single");
        // Cloud keeps its lists in static fields, so pictures from earlier tests can sit in the
        // same list; matching on the id picks the right entry.
        String uri = Cloud.getPictures(TvHost.MAC).stream().filter(p -> id.equals(p.get("recommendId")))
                .map(p -> (String) p.get("pic")).findFirst().get();
        Intent it = new Intent(TvHost.app(), PicSingleActivity.class).putExtra("picuri", uri).putExtra("picid", id);
        PicSingleActivity a = Robolectric.buildActivity(PicSingleActivity.class, it).setup().get();
        ImageView img = (ImageView) a.findViewById(R.id.singleImgView);
        // The bitmap is not assumed to be there right after setup; until it is, the shown helper's
        // cast would fail.
        TvHost.idleUntil(() -> img.getDrawable() instanceof BitmapDrawable);
        // 64 is the width of the image Cloud generates.
        assertEquals(64, shown(img).getWidth());

        menu(a, R.id.menu_rotate);
        // A quarter turn makes the 64x36 image 36 wide and 64 high, and both sides are checked.
        assertEquals(36, shown(img).getWidth());
        assertEquals(64, shown(img).getHeight());

        // Cloud answers a delete with code "0000" only when every requested id was actually
        // removed.
        delete(a);
        // Finishing marks the end of the delete, so the toast and the server list are checked only
        // after it.
        TvHost.idleUntil(a::isFinishing);
        assertEquals(a.getString(R.string.del_more_succ), ShadowToast.getTextOfLatestToast());
        assertFalse(Cloud.getPictures(TvHost.MAC).stream().anyMatch(p -> id.equals(p.get("recommendId"))));

        // the same picture again: the server no longer has it, so the delete fails and the viewer stays
        PicSingleActivity b = Robolectric.buildActivity(PicSingleActivity.class, it).setup().get();
        // Same intent and id; Cloud removes nothing, and because 0 removed differs from 1
        // requested it replies "0001".
        delete(b);
        // There is no finish to wait on here, so the wait is on the failure toast itself.
        TvHost.idleUntil(() -> b.getString(R.string.del_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(b.isFinishing());

        // a picture that could not be loaded: rotate leaves the screen as it is
        it.putExtra("picuri", "http://files.apkstore.example/pics/none.png");
        // Cloud has no png under "none" and answers the request with 404.
        PicSingleActivity c = Robolectric.buildActivity(PicSingleActivity.class, it).setup().get();
        menu(c, R.id.menu_rotate);
        assertNull(((ImageView) c.findViewById(R.id.singleImgView)).getDrawable());
    }

    /**
     * Casts without a check, so call it only once the drawable is known to be a BitmapDrawable.
     */
    private static Bitmap shown(ImageView img) {
        return ((BitmapDrawable) img.getDrawable()).getBitmap();
    }

    private static void menu(Activity a, int item) {
        // Calls onKeyDown directly, so only the activity's own handler runs.
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // performClick returns true only when the item has a click listener, so a menu item with
        // no handler fails here.
        assertTrue(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick());
    }

    private static void delete(Activity a) {
        menu(a, R.id.menu_del);
        // The confirm button is looked up in whichever dialog was shown last.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_msg_sure).performClick();
    }
}
