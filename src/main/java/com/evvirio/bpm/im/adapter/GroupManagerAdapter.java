/*
 * Binds a list of ImGroup entries into RecyclerView rows that show a name and an avatar loaded
 * from the server's picture servlet, choosing a swipe-capable holder or a plain one from each
 * item's type. Swipe holders start a drag through the attached ItemTouchHelperExtension on touch
 * down and expose a delete action. The delete action opens a confirmation popup and, on confirm,
 * asks ImServer to remove that member from the group held in groupId. Tapping a row whose content
 * is not swiped aside opens a chat when the XMPP connection is up, and otherwise posts a reconnect
 * event. setItemTouchHelperExtension must be called before a swipe row is touched or a popup is
 * answered, and setGroupId before a delete is confirmed.
 */
package com.evvirio.bpm.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.widget.touch.Extension;
import com.evvirio.bpm.common.widget.touch.ItemTouchHelperExtension;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.model.ImGroup;
import com.evvirio.bpm.im.server.ImServer;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.smack.ui.SmackChatActivity_;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class GroupManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Used to inflate rows and popups and to start the chat activity; openChat adds
     * FLAG_ACTIVITY_NEW_TASK, which lets a non-activity context start it.
     */
    private Context mContext;
    private ItemTouchHelperExtension mItemTouchHelperExtension;
    /**
     * Replaced by the constructor's list, which is held by reference, so move and updateData
     * change the caller's list as well.
     */
    private List<ImGroup> models=new ArrayList<>();
    private int index=0;
    /**
     * Read when a delete is confirmed and passed to quitGroup; it stays null until setGroupId is
     * called.
     */
    private String groupId=null;


    /**
     * Row views shared by both holder kinds, so show can bind any holder through this type.
     */
    class GroupHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView ivHeader;
        TextView tvContent;
        View mActionContainer;
        View mViewContent;
        View rlItem;

        public GroupHolder(View view)
        {
            super(view);
            ivHeader=(SimpleDraweeView) view.findViewById(R.id.ivHeader);
            tvContent=(TextView) view.findViewById(R.id.member_name);
            mViewContent=view.findViewById(R.id.mViewContent);
            mActionContainer=view.findViewById(R.id.mActionContainer);
            rlItem=view.findViewById(R.id.rlItem);

        }

    }
    /**
     * Holder for swipeable items; any touch that reaches the item view is handed to the touch
     * helper as a drag start.
     */
    class ItemSwipeWithActionWidthViewHolder  extends GroupHolder implements Extension
    {
        View mActionViewDelete;
        View mActionViewRefresh;


        public ItemSwipeWithActionWidthViewHolder(View itemView)
        {
            super(itemView);
            mActionViewDelete=itemView.findViewById(R.id.lv_action_delete);
            mActionViewRefresh=itemView.findViewById(R.id.lv_action_update);
            itemView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Only the initial down event starts the drag, and returning true consumes
                    // every event delivered to the item view itself.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
                    {
                        mItemTouchHelperExtension.startDrag(ItemSwipeWithActionWidthViewHolder.this);
                    }
                    return true;
                }
            });

        }

        /**
         * Tells the touch helper how far the row opens: the delete view's width when it is
         * visible, otherwise the refresh view's width.
         */
        @Override
        public float getActionWidth()
        {
            return mActionViewDelete.getVisibility() == View.VISIBLE ? mActionViewDelete.getWidth() : mActionViewRefresh.getWidth();
        }
    }

    public interface OnRecyclerViewItemClickListener
    {
        void onItemClick(View view, int position, ImGroup imGroup);
    }

    /**
     * Holder for every other item type; it reports an action width of 0 and gets no delete
     * listener in show.
     */
    class DefaultViewHoder extends GroupHolder implements Extension {

        View mActionViewDelete;
        View mActionViewRefresh;

        public DefaultViewHoder(View itemView) {
            super(itemView);
            mActionViewDelete = itemView.findViewById(R.id.lv_action_delete);
            mActionViewRefresh = itemView.findViewById(R.id.lv_action_update);
        }

        @Override
        public float getActionWidth() {
            return 0;
        }
    }

    /**
     * datas must not be null, because getItemCount calls size on it.
     */
    public GroupManagerAdapter(Context context,List<ImGroup> datas)
    {
        super();
        mContext=context;
        models=datas;
    }
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
    /**
     * Both holder kinds inflate the same layout; only items whose getType returns 69904 get the
     * swipe holder and its listeners.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view= LayoutInflater.from(mContext).inflate(R.layout.clj_group_item,parent,false);
        RecyclerView.ViewHolder holder;
        // item type that shows swipe actions
        if (viewType == 69904)
        {
            holder = new ItemSwipeWithActionWidthViewHolder(view);
        } else
        {
            holder = new DefaultViewHoder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast in show holds because both holder types extend GroupHolder.
        ImGroup imGroup=models.get(position);
        index = position;
        show((GroupHolder)holder, imGroup,position);
    }

    @Override
    public int getItemCount()
    {
        return models.size();
    }

    /**
     * Listeners are set again on each bind so they capture this position's imGroup and not the
     * item a recycled holder showed before.
     */
    private void show(final GroupHolder holder, final ImGroup imGroup, int position)
    {
        holder.tvContent.setText(imGroup.getUsername());

        // The avatar URL is the session's server URL, then the picture servlet query, then this
        // item's UID; a failed load shows the unknown drawable.
        String headUrl=AppSession.getInstance().getServerUrl()
                +"BPMServlet?_SERVLET_TOKEN_=Picture&UID="
                +imGroup.getUID();
        ImageConfig.getInitalize().setImageWithErrorImage(holder.ivHeader,headUrl,R.drawable.unknown);

        if (holder instanceof ItemSwipeWithActionWidthViewHolder) {
            ItemSwipeWithActionWidthViewHolder viewHolder=(ItemSwipeWithActionWidthViewHolder)holder;
            viewHolder.mActionViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    View v=View.inflate(mContext, R.layout.notify_caozuo,null);
                    // Passes 0 and the delete view's measured width plus 100 to windowShow along
                    // with the anchor and popup content.
                    final PopupWindow popupWindow =ImUtils.windowShow(view,v,0,view.getMeasuredWidth()+100);

                    // Both buttons close the opened swipe row and dismiss the popup; only the
                    // first one then calls quitGroup with the current groupId and this item's UID.
                    ImUtils.showDeleteWindow(v, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mItemTouchHelperExtension.closeOpened();
                            popupWindow.dismiss();
                            ImServer.getInstance().quitGroup("loadXMPP",groupId,imGroup.getUID(),null);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mItemTouchHelperExtension.closeOpened();
                            popupWindow.dismiss();
                        }
                    });
                }
            });
        }
        holder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A non-zero translation means the row is swiped open, so a tap then closes
                // nothing and opens no chat.
                if(holder.mViewContent.getTranslationX()==0)
                {
                    openChat(imGroup);
                }
            }
        });
    }
    /**
     * Opens a chat only when a connection exists and is connected, and never for the signed-in
     * user's own entry; otherwise it posts an XMPPReConnect event and the tap is not repeated.
     */
    private void openChat(ImGroup imGroup)
    {
        org.jivesoftware.smack.tcp.XMPPTCPConnection connection= AppSession.getInstance().getXmppConnect().getConnection();
        if(connection!=null&&connection.isConnected())
        {
            if(!AppSession.getInstance().getUser().getUid().equals(imGroup.getUID()))
            {
                Intent intent = new Intent();
                intent.setClass(mContext, SmackChatActivity_.class);
                intent.putExtra("UID",imGroup.getUID());
                intent.putExtra("username", imGroup.getUsername());
                intent.putExtra("userid", imGroup.getUserid());
                intent.putExtra("type", "imUser");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
        else
        {

            EventHelper.post(new EventData("XMPPReConnect"));

        }


    }



    public void setItemTouchHelperExtension(ItemTouchHelperExtension itemTouchHelperExtension)
    {
        this.mItemTouchHelperExtension = itemTouchHelperExtension;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type drives the holder choice in onCreateViewHolder.
        return models.get(position).getType();
    }

    /**
     * from and to must be valid indices, and to is counted in the list after removal; only the
     * move is notified, not a full refresh.
     */
    public void move(int from, int to)
    {
        ImGroup prev = models.remove(from);
        // For example, moving from 1 to 4 removes index 1 and reinserts the item at index 4.
        models .add(to, prev);
        notifyItemMoved(from, to);
    }
    /**
     * With reset false the new items are appended after the current ones; with true they replace
     * them. Either way every row is redrawn.
     */
    public void updateData(List<ImGroup> datas,boolean reset)
    {
        if(reset==true)
        {
            models.clear();
        }
        models.addAll(datas);
        notifyDataSetChanged();

    }



}
