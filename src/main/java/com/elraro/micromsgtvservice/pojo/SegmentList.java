/*
 * Holds only the SegmentInfo list that fastjson fills via setList; the getter returns that same
 * list.
 */
package com.elraro.micromsgtvservice.pojo;

import java.util.List;

/**
 * Segment list of a media, parsed by fastjson in ServerEngin.getSegMentList.
 */
public class SegmentList {

    private List<SegmentInfo> list;

    public List<SegmentInfo> getList() {
        return list;
    }

    public void setList(List<SegmentInfo> list) {
        this.list = list;
    }
}
