/*
 * Holds only the ZySegmengInfo list, stored by setList and returned by the getter as the same
 * reference.
 */
package com.elraro.micromsgtvservice.pojo;

import java.util.List;

/**
 * Variety-show segment list, parsed by fastjson in ServerEngin.getZySegMentList.
 */
public class ZySegmentList {

    private List<ZySegmengInfo> list;

    public List<ZySegmengInfo> getList() {
        return list;
    }

    public void setList(List<ZySegmengInfo> list) {
        this.list = list;
    }
}
