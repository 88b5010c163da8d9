/*
 * Deletes all stored pictures when the recovery-start broadcast arrives, logging the event first;
 * the completion callback passed to DeletePicUtil ignores its result.
 */
package com.elraro.micromsgtvservice.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selsarix.wxpics.util.DeletePicUtil;
import com.selsarix.wxpics.util.LogTrace;

public class RecoveryStartReceive extends BroadcastReceiver {
    private static final String TAG = "RecoveryStartReceive";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogTrace.d(TAG, "SKY_BCT_RECOVERY_START", "del_ALL");
        DeletePicUtil delUtil = new DeletePicUtil(context, result -> { });
        delUtil.deleteAllPics();
    }

}
