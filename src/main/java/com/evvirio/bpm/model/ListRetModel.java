/*
 * Wraps a server answer whose data is a list of T. It also carries the paging state, a token and a
 * URL, on top of RetModel's success and message.
 */
package com.evvirio.bpm.model;

import java.util.ArrayList;

/**
 * A server answer whose "data" is a list, with its paging and the token and URL of the list.
 */
public class ListRetModel<T> extends RetModel {
    /**
     * data and pageInfo start as empty objects, so a fresh instance gives an empty list and zeroed
     * paging rather than null, though the setters can still store null.
     */
    private ArrayList<T> data = new ArrayList<T>();
    private PageInfo pageInfo = new PageInfo();
    private String token;
    private String url;

    public ArrayList<T> getData() {
        return data;
    }

    public void setData(ArrayList<T> data) {
        this.data = data;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
