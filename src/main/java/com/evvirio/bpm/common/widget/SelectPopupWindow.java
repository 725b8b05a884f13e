/*
 * Shows a full-screen, transparent popup menu anchored at the bottom of the screen. It holds a
 * list of text rows, an optional title row on top and a cancel label. Rows are kept in the items
 * list, and the list adapter reads that list directly. A tap on a row looks up the matching
 * PopupItem by position and calls its listener with the row's text. Any touch above the menu
 * container, and any touch on the cancel label, dismisses the popup.
 */
package com.evvirio.bpm.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SelectPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {


    private boolean hasTitle;
    private LayoutInflater mInflater;
    private List<PopupItem> items = new ArrayList<PopupItem>(0);

    /**
     * One row: its text, and a listener that is null for the title row.
     */
    class PopupItem {
        String value;
        OnPopupItemClickListener listener;
    }

    public SelectPopupWindow(Context context) {

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = mInflater.inflate(R.layout.popup_menu, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // The transparent background lets the popup be dismissed by touches and the back key while
        // the screen behind stays visible.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);

        final LinearLayout popupMenuContainer = (LinearLayout) view.findViewById(R.id.popupMenuContainer);

        final ListView listView = (ListView) view.findViewById(R.id.popupMenuList);
        listView.setAdapter(new PopupListAdapter());
        listView.setOnItemClickListener(this);

        final TextView txtCancle = (TextView) view.findViewById(R.id.popupMenuCancel);
        txtCancle.getPaint().setFakeBoldText(true);
        txtCancle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event, including the initial press, dismisses the popup, and returning
                // true consumes it.
                dismiss();
                return true;
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                // The container's top edge splits the full-screen popup: the area above it acts as
                // an outside tap.
                int height = popupMenuContainer.getTop();
                int y = (int) event.getY();
                if (y < height) {
                    dismiss();
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    //显示菜单
    public void show(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * An empty or null title is ignored. A title is inserted at index 0, so it sits above any
     * items already added. Calling setTitle twice inserts two rows, but only position 0 is
     * disabled.
     */
    public void setTitle(String title) {
        if (!StringUtils.isEmpty(title)) {
            hasTitle = true;
            PopupItem item = new PopupItem();
            item.value = title;
            items.add(0, item);
        }
    }

    public void addPopupItem(String value, OnPopupItemClickListener listener) {
        PopupItem item = new PopupItem();
        item.value = value;
        item.listener = listener;
        items.add(item);
    }

    //ItemClick处理
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The title row has no listener, so tapping it does nothing even if it were enabled.
        PopupItem model = items.get(position);
        if (model != null && model.listener != null)
            model.listener.onClick(this, model.value);
    }

    class PopupListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PopupItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; rows are found by position in items.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder viewHolder = null;
            // A recycled row reuses its ViewHolder from the tag, avoiding another inflate and
            // findViewById.
            if (rowView == null) {
                rowView = mInflater.inflate(R.layout.popup_menu_item, parent, false);
                viewHolder = new ViewHolder(rowView);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }

            PopupItem popupItem = getItem(position);

            viewHolder.textView.setText(popupItem.value);
            return rowView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disables the title row so it can't be clicked or highlighted.
            if (hasTitle && items.size() > 0 && position == 0) {
                return false;
            }
            return super.isEnabled(position);
        }
    }

    public static class ViewHolder {
        public TextView textView;

        public ViewHolder(View rowView) {
            this.textView = (TextView) rowView.findViewById(R.id.popupMenuItem);
        }
    }

    public interface OnPopupItemClickListener {
        void onClick(PopupWindow window, String message);
    }
}
