package com.elraro.micromsgtvservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.cloud.Cloud;

/**
 * The host's part for the tests and the start: the TV's settings, mounted external storage, the cloud
 * stand-in, and the service that Android would create for startService/bindService.
 */
public final class TvHost {

    /** The TV's mac as the app sends it (SystemUtils.getLocalMacAddress). */
    public static final String MAC = "aabbcc112233";

    private TvHost() {
    }

    public static Application app() {
        System.setProperty("third.get.mac", "AA:BB:CC:11:22:33");
        Cloud.startOnce();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return RuntimeEnvironment.getApplication();
    }

    /** Creates and starts the service as Android does, and hands its binder to later bindService calls. */
    public static MicroMsgPushService startService() {
        Application app = app();
        Intent intent = new Intent(app, MicroMsgPushService.class);
        MicroMsgPushService service = Robolectric.buildService(MicroMsgPushService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MicroMsgPushService.class), service.onBind(intent));
        return service;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
