package com.skyworth.framework.skysdk.ipc;

import android.content.Context;

/** Stand-in for the TV SDK's global context holder, set by SkyApplication.onCreate. */
public class SkyContext {
    public static Context context;
}
