package com.evvirio.soft.react.coordinatorswipe;

import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

/**
 * Exposes SwipeUp to JS, with the first two children mapped to content and header.
 */
public class RNSwipeUpManager extends ViewGroupManager<SwipeUp> {

    /**
     * @return Returns the name to be used in the JS layer to identify the component.
     * @describe `被用在JS层用以认证组件的名称`
     */
    @Override
    public String getName() {
        return "SwipeUp";
    }

    /**
     * @param reactContext
     * @return 新的SwipeUp实例
     */
    @Override
    protected SwipeUp createViewInstance(final ThemedReactContext reactContext) {
        return new SwipeUp(reactContext);
    }

    /**
     * @return Returns whether or not the native implementation of this ViewGroup requires the
     * developer to write custom layout code.
     * @note 子视图由原生端自行布局，因此返回true
     */
    @Override
    public boolean needsCustomLayoutForChildren() {
        // Returning true keeps React Native from laying out the children; the wrappers in SwipeUp
        // do it.
        return true;
    }

    /**
     * @note index 0 作为内容视图，index 1 作为头部视图
     */

    @Override
    public void addView(SwipeUp parent, View child, int index) {
        // Children at any index other than 0 or 1 are not attached at all.
        if (index == 0)
            parent.setContentView(child);
        else if (index == 1)
            parent.setHeaderView(child);
    }

    /**
     * React Native counts, finds and removes the children through these, so they act on the
     * mapped content and header, not on the views inflated around them.
     */
    @Override
    public int getChildCount(SwipeUp parent) {
        return parent.getMappedChild(1) != null ? 2 : parent.getMappedChild(0) != null ? 1 : 0;
    }

    @Override
    public View getChildAt(SwipeUp parent, int index) {
        return parent.getMappedChild(index);
    }

    @Override
    public void removeViewAt(SwipeUp parent, int index) {
        parent.removeMappedChild(index);
    }


}
