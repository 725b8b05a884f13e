/*
 * Shows contact groups as expandable headers, with their users as child rows. Each child row has
 * an avatar, a name, a movable front view and a delete button. groupArray gives the header names
 * and childArray the users of each group at the same index, so childArray needs an entry for every
 * group. The IM type read at construction decides the avatar URL, whether tapping a user opens an
 * XMPP chat, and which reload action is sent with a friend deletion. Each row's listeners capture
 * that row's id, name and key in final locals.
 */
package com.evvirio.bpm.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.server.ImServer;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.im.widget.FrontViewToMove;
import com.evvirio.bpm.smack.ui.SmackChatActivity_;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private List<String> groupArray;
    private List<List<Component>> childArray;
    private Context context;
    /**
     * Read once when the adapter is created, so a later change to the current IM type is not seen
     * by this adapter.
     */
    private String Imtype = AppSession.getInstance().getCurrentIm().getIM_WITCH();
    private ExpandableListView expandableListView;
    private View frontView;
    private SimpleDraweeView ivHeader;
    private TextView tvContent;
    private TextView tvDelete;
    /**
     * Shared by every child row and overwritten on each getChildView call. When the IM type is
     * neither RONG nor XMPP it is not set there and keeps its earlier value.
     */
    private String url;
    public ExpandableListAdapter(List<String> groupArray,
                                 List<List<Component>> childArray, Context context, ExpandableListView listView) {
        super();
        this.groupArray = groupArray;
        this.childArray = childArray;
        this.context = context;
        this.expandableListView = listView;
    }

    public void setDatas(List<List<Component>> datas) {
        // Refills the list passed to the constructor in place rather than replacing it. Passing
        // that same list as datas leaves it empty, because clear runs before addAll.
        this.childArray.clear();
        this.childArray.addAll(datas);
    }

    public void updateData(List<List<Component>> datas) {
        this.setDatas(datas);
        notifyDataSetChanged();
    }

    /**
     * Replaces the group names and their users together, so a reload that drops or adds a group
     * keeps both lists the same length.
     */
    public void updateData(List<String> groups, List<List<Component>> datas) {
        // The group names are swapped by reference, while the users are copied into the existing
        // child list.
        this.groupArray = groups;
        updateData(datas);
    }

    @Override//获取分组的个数
    public int getGroupCount() {
        return groupArray.size();
    }

    @Override//获取指定分组中的子选项的个数
    public int getChildrenCount(int groupPosition) {
        // Throws if childArray has fewer entries than groupPosition requires.
        return childArray.get(groupPosition).size();
    }

    @Override//获取指定的分组数据
    public Object getGroup(int groupPosition) {
        return groupArray.get(groupPosition);
    }

    @Override//获取指定分组中的指定子选项数据
    public Object getChild(int groupPosition, int childPosition) {
        return childArray.get(groupPosition).get(childPosition);
    }

    @Override//获取指定分组的ID, 这个ID必须是唯一的
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override//获取子选项的ID, 这个ID必须是唯一的
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within a group, so group 0 child 2 and group 1 child 2 both get
        // id 2.
        return childPosition;
    }

    @Override//分组和子选项是否持有稳定的ID, 就是说底层数据的改变会不会影响到它们
    public boolean hasStableIds() {
        return false;
    }

    @Override//获取显示指定分组的视图
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
            // Inflates a new header on every call and ignores convertView, so no header view is
            // recycled.
            RelativeLayout group_view=(RelativeLayout) LayoutInflater.from(context).inflate(R.layout.group_view, null);
            TextView tv=(TextView) group_view.findViewById(R.id.group_textView);
            tv.setText(groupArray.get(groupPosition));
            return group_view;

    }

    @Override//获取显示指定分组中的指定子选项的视图
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Also inflated fresh each time. The shared fields filled next are overwritten by every
        // call.
        View child_view=LayoutInflater.from(context).inflate(R.layout.child_view, null);
        tvContent = (TextView) child_view.findViewById(R.id.child_textView);
        tvDelete = (TextView) child_view.findViewById(R.id.btnDelete);
        frontView = child_view.findViewById(R.id.id_front);
        ivHeader = (SimpleDraweeView) child_view.findViewById(R.id.ivHeader);
        final Component component = childArray.get(groupPosition).get(childPosition);
        final String id = component.getId();
        final String name = component.getGeneralName();
        final String userID = component.getGeneralKey();
        if("RONG".equals(Imtype) || "XMPP".equals(Imtype)){
            // Appends BPMServlet directly to the server URL, adding no separator here, and keys
            // the avatar by the user's id as UID.
            url = AppSession.getInstance().getServerUrl() + "BPMServlet?_SERVLET_TOKEN_=Picture&UID="+component.getId();
        }
        ImageConfig.getInitalize().setImageWithErrorImage(ivHeader, url, R.drawable.unknown);
        tvContent.setText(component.getGeneralName());
        //进入单人聊天页
        frontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("RONG".equals(Imtype)) {
                    // RONG: no chat page is opened here

                } else if ("XMPP".equals(Imtype)) {

                    XMPPTCPConnection connection = AppSession.getInstance().getXmppConnect().getConnection();
                    // A chat opens only when a connection exists and is connected. Otherwise an
                    // XMPPReConnect event is posted and this tap opens nothing.
                    if(connection!=null&&connection.isConnected()){
                        Intent intent = new Intent();
                        intent.setClass(context, SmackChatActivity_.class);
                        intent.putExtra("UID", id);
                        intent.putExtra("username", name);
                        intent.putExtra("userid", userID);
                        intent.putExtra("type", "imUser");
                        // Adds the SINGLE_TOP and CLEAR_TASK flags, then starts the activity for a
                        // result through ImUtils.trans(context) with request code 0X112.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ImUtils.trans(context).startActivityForResult(intent,0X112);
                    }
                    else{
                        EventHelper.post(new EventData("XMPPReConnect"));
                    }

                }
            }
        });
        //删除
        tvDelete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens the popup only on the down event, so one gesture opens one popup. The
                // popup is placed 150 px above the touch's raw Y.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                float delgy = event.getRawY();
                View view = View.inflate(context, R.layout.notify_caozuo, null);
                // The popup is anchored to the tvContent field, which holds the name view of the
                // most recently built child row.
                final PopupWindow popupWindow = ImUtils.windowShow(tvContent,view,delgy-150,0);
                ImUtils.showDeleteWindow(view, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        // The confirm handler dismisses the popup first and deletes only for RONG
                        // or XMPP. Inside that check, action is loadRong for RONG and loadXMPP
                        // otherwise, so it is never left empty.
                        if("RONG".equals(Imtype) || "XMPP".equals(Imtype)){
                            String action = "";
                            if("RONG".equals(Imtype)){
                                action = "loadRong";
                            }
                            else{
                                action = "loadXMPP";
                            }
                            ImServer.getInstance().deleteFriend(id,action);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only dismisses the popup.
                        popupWindow.dismiss();
                    }
                });
                // Returning false leaves the touch unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
        // A new FrontViewToMove is made for each child row from its front view and the list, and
        // the adapter does not keep it.
        new FrontViewToMove(frontView, expandableListView);
        return child_view;
    }

    @Override//在指定的位置, 可不可以选中指定的子选项
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds a plain row label: full width, 64 px high, text left-aligned and vertically centered,
     * with 36 px of left padding.
     */
    public TextView getGenericView(String string) {
        // Layout parameters for the ExpandableListView
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 64);

        TextView text = new TextView(context);
        text.setLayoutParams(layoutParams);
        // Center the text vertically
        text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        text.setPadding(36, 0, 0, 0);
        text.setText(string);
        return text;
    }

}
