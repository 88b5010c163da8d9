/*
 * Records a push registration by setting the service's static success flag and saving the received
 * ID under rid in the app_info preferences. Both happen on every broadcast, even when the
 * registration_id extra is absent and rid is null.
 */
package com.elraro.micromsgtvservice.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.elraro.micromsgtvservice.MicroMsgPushService;

public class RegisterAppIDReceive extends BroadcastReceiver {
    private static final String TAG = "RegisterAppIDReceive";
    @Override
    public void onReceive(Context context, Intent intent) {
        final String rid = intent.getStringExtra("registration_id");//reg id
        Log.i(TAG, "rid ===>" + rid);
        MicroMsgPushService.isRegisterPushSuccess = true;

        SharedPreferences prefs = context.getSharedPreferences("app_info",
                Context.MODE_PRIVATE);

        prefs.edit().putString("rid", rid).commit();
    }
}
