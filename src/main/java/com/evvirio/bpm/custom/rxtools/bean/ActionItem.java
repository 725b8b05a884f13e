/*
 * Plain holder for a menu action's title and its optional resource id.
 */
package com.evvirio.bpm.custom.rxtools.bean;

/**
 * Action item
 */
public class ActionItem {

    public CharSequence mTitle;
    public int mResourcesId;

    /**
     * @param title       标题
     * @param resourcesId resourcesId
     */
    public ActionItem(CharSequence title, int resourcesId) {
        mResourcesId = resourcesId;
        mTitle = title;
    }

    /**
     * Leaves mResourcesId at its default of 0, which callers can read as having no resource.
     */
    public ActionItem(CharSequence mTitle) {
        this.mTitle = mTitle;
    }
}
