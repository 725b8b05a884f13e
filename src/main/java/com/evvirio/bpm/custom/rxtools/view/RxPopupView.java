/*
 * Popup that lists ActionItem rows below an anchor view. addAction and the inner adapter share the
 * one mActions list, so actions added before or after showing both appear. The ListView's item
 * click listener reads from that same list, so a row's position is also the index the listener
 * receives. A click closes the window first and only then calls the listener set through
 * setItemOnClickListener. With no listener set, the click just closes the popup.
 */
package com.evvirio.bpm.custom.rxtools.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.custom.rxtools.bean.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup list of actions under an anchor view. Its layout holds a ListView "title_list"; each
 * action is one text row (with its icon on the left when it has one). Choosing an action closes
 * the popup and reports it to the OnItemOnClickListener.
 */
public class RxPopupView extends PopupWindow {

    private final Context mContext;
    private final List<ActionItem> mActions = new ArrayList<ActionItem>();
    private final ActionAdapter mAdapter = new ActionAdapter();
    private OnItemOnClickListener mItemOnClickListener;

    public RxPopupView(Context context, int width, int height, int layoutRes) {
        // The final true makes the window focusable. layoutRes must contain a ListView with id
        // title_list; otherwise findViewById returns null and setAdapter below throws.
        super(LayoutInflater.from(context).inflate(layoutRes, null), width, height, true);
        mContext = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // Color 0 is fully transparent, so only the inflated layout is visible. PopupWindow
        // handles outside touches and back presses through the background drawable it is given.
        setBackgroundDrawable(new ColorDrawable(0));
        ListView list = (ListView) getContentView().findViewById(R.id.title_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the listener runs, so a dialog or popup the
                // listener opens is not left behind this one. The position indexes mActions
                // directly because adapter rows map one-to-one onto it.
                dismiss();
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(mActions.get(position), position);
                }
            }
        });
    }

    public void addAction(ActionItem action) {
        mActions.add(action);
        // Makes the ListView ask getCount and getView again, so an action added while the popup is
        // open appears at once.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size-1.
     */
    public ActionItem getAction(int position) {
        return mActions.get(position);
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        mItemOnClickListener = listener;
    }

    /**
     * Shows the popup below anchor, yOffset pixels lower.
     */
    public void show(View anchor, int yOffset) {
        // The x offset of 0 and Gravity.START line up the popup's start edge with the anchor's
        // start edge.
        PopupWindowCompat.showAsDropDown(this, anchor, 0, yOffset, Gravity.START);
    }

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    private class ActionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mActions.size();
        }

        @Override
        public Object getItem(int position) {
            return mActions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The list only recycles views this adapter built, so the cast holds. A recycled
            // TextView keeps its padding and gravity, and only its text and icon are reset below.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(mContext);
                // Converts 10dp to pixels. For example, density 2.0 gives 20, so rows get 40px
                // side padding, 20px top and bottom padding, and a 20px gap between icon and text.
                int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
                textView.setPadding(padding * 2, padding, padding * 2, padding);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setCompoundDrawablePadding(padding);
            }
            ActionItem action = mActions.get(position);
            textView.setText(action.mTitle);
            // An mResourcesId of 0 removes the left drawable, so a recycled row does not keep the
            // previous action's icon.
            textView.setCompoundDrawablesWithIntrinsicBounds(action.mResourcesId, 0, 0, 0);
            return textView;
        }
    }
}
