/*
 * Builds a bottom navigation bar of up to five NavButtons from the session's AppConfig main items,
 * and keeps exactly one of them checked in the way a radio group does. Each button added as a
 * child gets an id and the CheckedStateTracker through PassThroughHierarchyChangeListener. When a
 * button reports a check change, the tracker unchecks the button held in mCheckedId, records the
 * new id and forwards the event to the outside listener. Buttons are also stored in a map keyed by
 * item name, so icons, unread counts and refresh flags can be updated later by that name. The bar
 * starts hidden, and initTabs does not change that.
 */
package com.evvirio.bpm.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.model.AppConfig;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.MoreAppItem;

import java.util.HashMap;
import java.util.List;

public class NavigatorTab extends LinearLayout {

    private Context context;
    /**
     * Tint for the checked state of each icon; read from the theme's colorAccent, and black if the
     * theme gives none.
     */
    private int accentColor = Color.BLACK;

    // 监听点击事件
    private NavButton.OnNavCheckedChangeListener mNavCheckedChangeListener;
    private NavButton.OnNavCheckedChangeListener mChildOnCheckedChangeListener;
    private PassThroughHierarchyChangeListener mPassThroughListener;

    /**
     * Id of the checked child, or -1 when none is checked.
     */
    private int mCheckedId = -1;
    // 防止多个点击事件合一（点击一个，同时另一个也触发了点击）
    private boolean mProtectFromCheckedChange = false;
    /**
     * Buttons keyed by the object name of the AppItem at the same index, used by changeButtonIcon,
     * updateUnreadNotify and refreshFlag.
     */
    private HashMap<String, NavButton> buttons = new HashMap<String, NavButton>(5);

    public NavigatorTab(Context context) {
        this(context, null);
    }

    public NavigatorTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigatorTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        final int[] ATTRS = {
                android.R.attr.colorAccent
        };
        TypedArray a = getContext().obtainStyledAttributes(ATTRS);
        accentColor = a.getColor(0, Color.BLACK);
        // init must run after super, because it replaces the hierarchy listener that the children
        // added later rely on.
        init();
    }

    private void init() {
        mChildOnCheckedChangeListener = new CheckedStateTracker();
        mPassThroughListener = new PassThroughHierarchyChangeListener();
        // super is called directly so the pass-through listener becomes the only hierarchy
        // listener, and every later addView goes through it.
        super.setOnHierarchyChangeListener(mPassThroughListener);
        setVisibility(View.GONE);
    }

    public void initTabs(int themeRes) {
        // With more than five items, the fifth slot becomes a "more" entry. For example, 7 items
        // give menuCount 5: indices 0 to 3 get their own buttons and index 4 gets a MoreAppItem.
        // With 3 items, three plain buttons are built.
        final int limit = 5;
        AppConfig appConfig = AppSession.getInstance().getAppConfig();
        List<AppItem> itemlist = appConfig.getMain();
        int count = itemlist.size();
        int menuCount = Math.min(limit, count);
        AppItem item;
        NavButton button;
        for (int i = 0; i < menuCount; i++) {
            item = itemlist.get(i);
            if (i == menuCount - 1 && count > limit) {
                button = createMainButton(new MoreAppItem(), themeRes);
            } else {
                button = createMainButton(item, themeRes);
            }
            addView(button);
            // The key is the name of the real item at this index, even when the button shows the
            // "more" entry, so a lookup by the fifth item's name finds the "more" button.
            buttons.put(item.getObjectName(), button);
        }

        // This triggers the tracker through the button's check listener, so mCheckedId is set to
        // the first button's id. When count is 0, no button exists and nothing is checked.
        if (count != 0) {
            //默认 选择第一个
            ((NavButton) getChildAt(0)).setChecked(true);
        }
    }

    private NavButton createMainButton(AppItem obj, int themeRes) {
        NavButton button = new NavButton(context);
        // Zero width with weight 1 splits the bar evenly among the buttons.
        button.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        String type = obj.getIconType();
        button.setText(obj.getDescribe());
        ColorFilterStateListDrawable res = new ColorFilterStateListDrawable(getResources().getDrawable(ImageConfig.getIcon(type)),
                accentColor,
                getResources().getColor(R.color.bpm_default_color));
        button.setCompoundDrawablesWithIntrinsicBounds(null, res, null, null);
        // The tag carries the AppItem that getCheckedItem returns later.
        button.setTag(obj);
        return button;
    }

    /**
     * Looks up the button by its map key, not by icon type, and does nothing when no button has
     * that key. themeRes is not read.
     */
    public void changeButtonIcon(String type, int drawable, int themeRes) {
        NavButton btn = buttons.get(type);
        if (btn != null) {
            ColorFilterStateListDrawable res = new ColorFilterStateListDrawable(getResources().getDrawable(drawable),
                    accentColor,
                    getResources().getColor(R.color.bpm_default_color));
            btn.setCompoundDrawablesWithIntrinsicBounds(null, res, null, null);
        }
    }


    public AppItem getCheckedItem(int checkedId) {
        View checkedView = findViewById(checkedId);
        if (checkedView != null && checkedView instanceof NavButton) {
            return (AppItem) checkedView.getTag();
        }
        return null;
    }

    /**
     * Sets the selection to the identifier with the passed in id. To clear the
     * selection, pass in -1.
     *
     * @param id the unique id to check, or -1 to clear the selection
     */
    public void check(int id) {
        // Checking the id that is already checked is a no-op, while -1 always passes through and
        // clears the selection.
        if (id != -1 && (id == mCheckedId)) {
            return;
        }

        if (mCheckedId != -1) {
            setCheckedStateForView(mCheckedId, false);
        }
        if (id != -1) {
            setCheckedStateForView(id, true);
        }
        setCheckedId(id);
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        View checkedView = findViewById(viewId);
        if (checkedView != null && checkedView instanceof NavButton) {
            ((NavButton) checkedView).setChecked(checked);
        }
    }

    public void setOnNavCheckedChangeListener(NavButton.OnNavCheckedChangeListener listener) {
        mNavCheckedChangeListener = listener;
    }

    public void updateUnreadNotify(String type, int num) {
        NavButton button = buttons.get(type);
        if (button != null) {
            button.setUnreadNotify(num);
        }
    }

    public void refreshFlag(String type, int num) {
        NavButton button = buttons.get(type);
        if (button != null) {
            button.setRefreshFlag(num);
        }
    }

    /**
     * Receives check changes from every child button.
     */
    private class CheckedStateTracker
            implements NavButton.OnNavCheckedChangeListener {
        @Override
        public void onCheckedChanged(NavButton buttonView, boolean isChecked) {
            // prevents from infinite recursion
            if (mProtectFromCheckedChange) {
                return;
            }

            mProtectFromCheckedChange = true;
            if (mCheckedId != -1) {
                setCheckedStateForView(mCheckedId, false);
            }
            mProtectFromCheckedChange = false;

            // The id is recorded whether isChecked is true or false.
            int id = buttonView.getId();
            setCheckedId(id);

            if (mNavCheckedChangeListener != null) {
                mNavCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
            }
        }
    }

    /**
     * <p>
     * A pass-through listener that wires up child NavButtons and forwards the
     * events to another listener, if one is set.
     * </p>
     */
    private class PassThroughHierarchyChangeListener
            implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener;

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            if (parent == NavigatorTab.this && child instanceof NavButton) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    // A missing id is replaced with the hash code, so that check and findViewById
                    // can find the child.
                    id = child.hashCode();
                    child.setId(id);
                }
                ((NavButton) child).setOnCheckedChangeWidgetListener(mChildOnCheckedChangeListener);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewAdded(parent, child);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == NavigatorTab.this && child instanceof NavButton) {
                ((NavButton) child).setOnCheckedChangeWidgetListener(null);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }
        }
    }
}
