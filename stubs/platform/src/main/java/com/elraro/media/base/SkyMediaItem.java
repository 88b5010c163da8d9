package com.elraro.media.base;

import java.util.HashMap;

/** Stand-in for the TV player's media item. */
public class SkyMediaItem {

    public enum SkyMediaType {
        LIVE, MOVIE, IMAGE, MUSIC
    }

    public String id;
    public String name;
    public String url;
    public SkyMediaType type;
    public boolean needParse;
    public HashMap<String, String> extra = new HashMap<>();

    public void setNeedParse(boolean needParse) {
        this.needParse = needParse;
    }

    @Override
    public String toString() {
        return type + " id=" + id + " name=" + name + " url=" + url + " needParse=" + needParse + " extra=" + extra;
    }
}
