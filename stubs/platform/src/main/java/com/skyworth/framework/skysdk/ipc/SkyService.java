package com.skyworth.framework.skysdk.ipc;

import android.app.Service;

/** Stand-in for the TV SDK's command service: registers itself for commands, then calls onCmdConnectorInit. */
public abstract class SkyService extends Service implements SkyApplication.SkyCmdConnectorListener {

    @Override
    public void onCreate() {
        super.onCreate();
        SkyApplication.register(this);
        onCmdConnectorInit();
    }
}
