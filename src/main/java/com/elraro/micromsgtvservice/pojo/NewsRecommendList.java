/*
 * Bean that fastjson fills through its setters: a total plus the RecommendInfo entries of one
 * answer. Nothing here checks total against the list size.
 */
package com.elraro.micromsgtvservice.pojo;

import java.util.List;

/**
 * Search answer of the media service, parsed by fastjson in ServerEngin.searchMeida:
 * total is the item count as text.
 */
public class NewsRecommendList {

    /**
     * Callers parse this text themselves; it stays null when the answer has no total.
     */
    private String total;
    private List<RecommendInfo> list;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<RecommendInfo> getList() {
        return list;
    }

    public void setList(List<RecommendInfo> list) {
        this.list = list;
    }
}
