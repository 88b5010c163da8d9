package com.elraro.micromsgtvservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsarix.wxpics.activity.PicActivity;
import com.selsarix.wxpics.activity.PicSingleActivity;
import com.skyworth.framework.skysdk.push.SkyPush;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (not a test; run by the README's start command): the app under Robolectric as its Android
 * host. Each line of standard input is delivered as a push message; -Dscreen=pic or -Dscreen=single
 * (with -Dpicuri and -Dpicid) opens the album or single-picture screen instead of the main screen.
 */
@RunWith(TvRunner.class)
public class Start {

    private static final String END = "\u0000end";

    private String shown = "";

    @Test
    public void run() throws Exception {
        Application app = TvHost.app();
        MicroMsgPushService service = TvHost.startService();
        String screen = System.getProperty("screen", "main");
        Activity activity;
        if ("pic".equals(screen)) {
            activity = Robolectric.buildActivity(PicActivity.class).setup().get();
        } else if ("single".equals(screen)) {
            Intent intent = new Intent(app, PicSingleActivity.class)
                    .putExtra("picuri", System.getProperty("picuri")).putExtra("picid", System.getProperty("picid"));
            activity = Robolectric.buildActivity(PicSingleActivity.class, intent).setup().get();
        } else {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        System.out.println("[start] " + activity.getClass().getSimpleName() + " open; cast server on 127.0.0.1:9898;"
                + " each line is a push message");

        BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        long clock = System.currentTimeMillis();
        while (true) {
            String line = lines.poll(100, TimeUnit.MILLISECONDS);
            if (END.equals(line)) {
                break;
            }
            if (line != null && !line.trim().isEmpty()) {
                app.sendBroadcast(new Intent(SkyPush.ACTION_MESSAGE).setPackage(app.getPackageName())
                        .putExtra("MSG_RESULT_KEY", line));
            }
            clock = followClock(clock);
            printScreen(activity);
        }
        Thread.sleep(1000);
        followClock(clock);
        printScreen(activity);
        System.out.println("[start] standard input ended");
    }

    /** Moves the main looper's clock on by the real time since {@code clock}, running what falls due. */
    private static long followClock(long clock) {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(now - clock, TimeUnit.MILLISECONDS);
        return now;
    }

    private void printScreen(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append(" | dialog:");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            texts.append(" | toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        if (!texts.toString().equals(shown)) {
            shown = texts.toString();
            System.out.println("[screen]" + shown);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(' ').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
