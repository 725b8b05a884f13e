/*
 * Holds a feed group's id and name with no checks; both keep their defaults until set.
 */
package com.evvirio.bpm.feed.model;

/**
 * 动态分组
 */
public class FeedGroup {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
