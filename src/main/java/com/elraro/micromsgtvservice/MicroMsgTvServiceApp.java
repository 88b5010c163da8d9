/*
 * Application whose onCreate starts MicroMsgPushService as soon as the app process is created.
 */
package com.elraro.micromsgtvservice;

import android.content.Intent;

import com.skyworth.framework.skysdk.ipc.SkyApplication;

public class MicroMsgTvServiceApp extends SkyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Intent it = new Intent(this, MicroMsgPushService.class);
        startService(it);
    }
}
