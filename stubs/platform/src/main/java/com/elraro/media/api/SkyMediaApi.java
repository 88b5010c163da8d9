package com.elraro.media.api;

import android.content.Context;

import com.elraro.media.base.SkyMediaItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the TV player: records the item each start plays in {@link #played} and logs it. */
public class SkyMediaApi {
    public static final List<SkyMediaItem> played = new CopyOnWriteArrayList<>();

    private static final SkyMediaApi instance = new SkyMediaApi();

    public static SkyMediaApi getInstance(Context context) {
        return instance;
    }

    public void startOnlinePlayer(SkyMediaApiParam param) {
        SkyMediaItem item = param.playList[param.index];
        played.add(item);
        System.out.println("[tv] player start " + item + " caller=" + param.caller + " path=" + param.operatePath);
    }
}
