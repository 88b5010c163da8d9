/*
 * Tests the update check that opening PicSingleActivity triggers, using Cloud's
 * /skymms/tv/apk/version entries, which are keyed by platform. The device name set through
 * ShadowBuild picks which entry applies. The "last_check_date" preference in the default
 * SharedPreferences gates how often the check runs. Outcomes are read from the latest Robolectric
 * dialog or toast. Cloud's update table is static and shared, so the second test restores the
 * "common" entry when it is done.
 */
package com.selsarix.wxpics.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.elraro.micromsgtvservice.R;
import com.elraro.micromsgtvservice.TvHost;
import com.elraro.micromsgtvservice.TvRunner;
import com.selsarix.wxpics.activity.PicSingleActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.Cloud;

@RunWith(TvRunner.class)
public class UpdateManagerTest {

    @Test
    public void forcedUpdateDownloadsWithProgressAndRefusesTheUnsignedApk() {
        Application app = TvHost.app();
        // A device name used only by this test, so the Cloud entry below applies nowhere else.
        ShadowBuild.setDevice("update-forced");
        // Cloud serves this entry's apk as MicroMsgTVService-3.apk, an unsigned zip holding only
        // classes.dex.
        Cloud.setUpdate("update-forced", "3.0", 3, 2, "");
        Robolectric.buildActivity(PicSingleActivity.class).setup();
        Dialog notice = dialogSaying("版本过低");
        // Clears earlier activity starts so the later assertNull sees only what follows the OK
        // click, meaning no installer was launched.
        shadowOf(app).clearNextStartedActivities();
        notice.findViewById(R.id.dialog_ok).performClick();
        // The reference is taken right after the click, while the progress dialog is the latest
        // one, because its text is read after the download.
        TextView progress = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.update_msg);
        // Waits for the toast shown when the downloaded package is refused.
        TvHost.idleUntil(() -> "没有发现正确的安装包!".equals(ShadowToast.getTextOfLatestToast()));
        // The progress text must hold a percentage in this exact form.
        assertTrue(progress.getText().toString().matches("已完成\\d+%，请稍后..."));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "skyworth").exists()); // no other app can swap it
    }

    @Test
    public void checksAtMostEvery12HoursAndFallsBackToCommon() throws InterruptedException {
        Application app = TvHost.app();
        ShadowBuild.setDevice("update-gate");
        Cloud.setUpdate("update-gate", "2.0", 2, 1, "gate");
        // 11 hours is under the 12-hour gate, so no check may run.
        long last = lastCheckHoursAgo(app, 11);
        Robolectric.buildActivity(PicSingleActivity.class).setup();
        // Nothing appears to wait for in this negative case, so the test sleeps to let any
        // background check finish, then drains the main looper before asserting.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // An unchanged timestamp shows the check was skipped, not just silent.
        assertEquals(last, PreferenceManager.getDefaultSharedPreferences(app).getLong("last_check_date", 0));

        // 13 hours passes the gate, so the "update-gate" entry is offered.
        lastCheckHoursAgo(app, 13);
        Robolectric.buildActivity(PicSingleActivity.class).setup();
        dialogSaying("新版本号:2.0");

        // Cloud has no entry for this name, so only the "common" entry can produce the dialog.
        ShadowBuild.setDevice("update-unlisted");
        // Raises "common" above its default so the fallback yields a dialog.
        Cloud.setUpdate("common", "1.5", 2, 1, "");
        try {
            lastCheckHoursAgo(app, 13);
            Robolectric.buildActivity(PicSingleActivity.class).setup();
            dialogSaying("新版本号:1.5");
        } finally {
            // Puts back the "common" entry set in Cloud's static initializer, because Cloud state
            // outlives this test.
            Cloud.setUpdate("common", "1.0", 1, 1, "");
        }
    }

    private static long lastCheckHoursAgo(Application app, int hours) {
        // The long literal makes the product long before it is subtracted from the current time.
        long t = System.currentTimeMillis() - hours * 3600000L;
        // commit() writes synchronously, so the activity built next reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("last_check_date", t).commit();
        return t;
    }

    private static Dialog dialogSaying(String text) {
        // Polls until the latest dialog is showing and its dialog_msg contains the text; a
        // substring match because the message holds more than the version.
        TvHost.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing()
                    && ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString().contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }
}
