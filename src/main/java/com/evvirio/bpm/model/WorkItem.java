/*
 * Each node keeps its children in a list, so a whole tree hangs from its root nodes. layer, expand
 * and leaf are plain values, and nothing here ties them to the children list.
 */
package com.evvirio.bpm.model;

import java.util.ArrayList;

/**
 * A node of the tree of workflows a user may start: a folder with children or a startable leaf.
 */
public class WorkItem {
    private String id;
    private String text;
    private int layer;
    private boolean expand;
    private boolean leaf;
    /**
     * Null until set, not an empty list, so code that walks the tree must check for null before
     * iterating.
     */
    private ArrayList<WorkItem> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public ArrayList<WorkItem> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<WorkItem> children) {
        this.children = children;
    }
}
