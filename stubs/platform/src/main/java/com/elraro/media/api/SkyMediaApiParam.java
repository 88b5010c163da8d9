package com.elraro.media.api;

import com.elraro.media.base.SkyMediaItem;
import com.elraro.media.handler.SkyMediaOperatePathDefs;

/** Stand-in for the TV player's start parameters. */
public class SkyMediaApiParam {
    public SkyMediaItem[] playList;
    public int index;
    public String caller;
    public boolean callerFlag;
    public SkyMediaOperatePathDefs.SkyMediaOperatePathEnum operatePath;

    public void setPlayList(SkyMediaItem[] playList, int index) {
        this.playList = playList;
        this.index = index;
    }

    public void setStartAppCaller(String caller, boolean flag) {
        this.caller = caller;
        this.callerFlag = flag;
    }

    public void setOperatePath(SkyMediaOperatePathDefs.SkyMediaOperatePathEnum operatePath) {
        this.operatePath = operatePath;
    }
}
