package com.skyworth.framework.skysdk.android;

import android.content.Context;
import android.content.res.Resources;

/**
 * Stand-in for the TV's system helper: getDisplayWidth reads the JVM system property
 * "display.width", else the host's display width.
 */
public class SkySystemUtil {

    public static int getDisplayWidth(Context context) {
        Resources res = context == null ? Resources.getSystem() : context.getResources();
        return Integer.getInteger("display.width", res.getDisplayMetrics().widthPixels);
    }
}
