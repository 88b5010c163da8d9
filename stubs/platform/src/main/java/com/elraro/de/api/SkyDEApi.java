package com.elraro.de.api;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the TV's device-engine API: records each key it gets in {@link #keys} and logs it. */
public class SkyDEApi {
    public static final List<String> keys = new CopyOnWriteArrayList<>();

    public SkyDEApi(Context context) {
    }

    public void onKeyDown(String key) {
        keys.add(key);
        System.out.println("[tv] DE onKeyDown " + key);
    }
}
