package com.skyworth.framework.skysdk.push;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the TV push SDK. registID logs the registration and answers it with a generated id:
 * broadcast ACTION_REGISTRATION (extra "registration_id") and ACTION_REGID (extra
 * "REGID_RESULT_REGID_KEY"). Push messages arrive as ACTION_MESSAGE with extra "MSG_RESULT_KEY".
 */
public class SkyPush {
    public static final String ACTION_REGISTRATION = "com.elraro.push.REGISTRATION";
    public static final String ACTION_REGID = "com.elraro.push.REGID";
    public static final String ACTION_MESSAGE = "com.elraro.push.MESSAGE";

    /** The id given by the last registration. */
    public static volatile String regId;

    public static void registID(Context context, String appid, String token) {
        regId = UUID.randomUUID().toString().replace("-", "");
        System.out.println("[tv] push registID appid=" + appid + " token=" + token + " -> " + regId);
        context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
                .putExtra("registration_id", regId));
        context.sendBroadcast(new Intent(ACTION_REGID).setPackage(context.getPackageName())
                .putExtra("REGID_RESULT_REGID_KEY", regId));
    }
}
