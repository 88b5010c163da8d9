/*
 * Three independent strings for one media entry, each set separately. It is the element type of
 * NewsRecommendList's list and does no validation of its own.
 */
package com.elraro.micromsgtvservice.pojo;

/**
 * One media entry of the media service.
 */
public class RecommendInfo {

    private String id;
    private String name;
    private String category;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
