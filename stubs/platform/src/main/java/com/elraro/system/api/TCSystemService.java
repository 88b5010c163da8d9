package com.elraro.system.api;

import android.content.Context;

import com.elraro.system.data.TCInfoSetData;
import com.elraro.system.data.TCSetData;

/**
 * Stand-in for the TV settings service: getSetData(key) reads the JVM system property "tc." + key
 * (e.g. -Dtc.TVNAME=..., -Dtc.TYPE=...); null when unset.
 */
public class TCSystemService {

    public TCSystemService(Context context) {
    }

    public TCSetData getSetData(String key) {
        String value = System.getProperty("tc." + key);
        return value == null ? null : new TCInfoSetData(value);
    }
}
