/*
 * Plain bean for one media item: its category, its name and its Segment list. Only getters and
 * setters; setList keeps the caller's list itself rather than a copy.
 */
package com.elraro.micromsgtvservice.pojo;

import java.util.List;

/**
 * Media with its segments, built by AndroidServer.
 */
public class MediaInfo {

    private String category;
    private String name;
    private List<Segment> list;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Segment> getList() {
        return list;
    }

    public void setList(List<Segment> list) {
        this.list = list;
    }
}
