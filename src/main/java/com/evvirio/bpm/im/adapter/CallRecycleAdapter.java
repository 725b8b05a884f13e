/*
 * Binds call records to rows that show the number, a formatted date and a tinted direction icon,
 * and reports row taps to one registered listener. The adapter itself is the click listener of
 * every row. Each row carries its CallInfo as its view tag, and onClick reads it back from there.
 */
package com.evvirio.bpm.im.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.utils.CLJUtils;
import com.evvirio.bpm.im.model.CallInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class CallRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{


    private Context mContext;
    private List<CallInfo> models = new ArrayList<>();
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private int index = 0;

    /**
     * Stores the caller's list itself, not a copy, so updateData changes that same list.
     */
    public CallRecycleAdapter(Context context, List<CallInfo> callList) {
        mContext = context;
        models = callList;
    }

    @Override
    public void onClick(View view) {
        // Taps that happen before setOnItemClickListener is called are ignored.
        if (mOnItemClickListener != null){
            mOnItemClickListener.onItemClick(view, index, (CallInfo) view.getTag());
        }
    }

    @Override
    public MHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.bpm_library_item, parent, false);
        MHolder holder = new MHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        index = position;
        CallInfo callInfo = models.get(position);
        loadRecycle((MHolder)holder, callInfo, position);
    }

    private void loadRecycle(MHolder holder, CallInfo callInfo, int position){
        // Every bind rewrites the tag, listener, text and date, because a recycled holder still
        // carries the values of the row it showed before.
        holder.itemView.setBackgroundResource(R.drawable.clj_solid_bottom);
        holder.itemView.setTag(callInfo);
        holder.itemView.setOnClickListener(this);
        holder.tv_column.setText(callInfo.number);
        holder.tvDate.setVisibility(View.VISIBLE);
        holder.tvDate.setText(CLJUtils.timedate(callInfo.date));
        // 根据callLog.type来确定是打出还是打入的电话
        Drawable drawable;
        // Incoming and outgoing calls are tinted green and missed calls viewfinder_laser. A type
        // other than 1, 2 or 3 sets no icon in this bind.
        switch (callInfo.type) {
            case 1:
                // 打入的电话
                drawable = CLJUtils.onTintDrawable(mContext, R.drawable.calls_incoming, R.color.green);
                holder.nav_column_drawee.setBackground(drawable);
                break;
            case 2:
                // 打出的电话
                drawable = CLJUtils.onTintDrawable(mContext, R.drawable.calls_outgoing, R.color.green);
                holder.nav_column_drawee.setBackground(drawable);
                break;
            case 3:
                // 未接的电话
                drawable = CLJUtils.onTintDrawable(mContext, R.drawable.calls_missed, R.color.viewfinder_laser);
                holder.nav_column_drawee.setBackground(drawable);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        mOnItemClickListener = listener;
    }

    /**
     * With reset true the list is emptied first; otherwise the new items are appended. For
     * example, 5 rows plus 3 give 8, or just 3 after a reset. notifyDataSetChanged then rebinds
     * all rows.
     */
    public void updateData(List<CallInfo> datas, boolean reset) {
        if (reset) {
            models.clear();
        }
        models.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once, when the row is inflated, so later binds reuse them.
     */
    class MHolder extends RecyclerView.ViewHolder {

        TextView tv_column;
        TextView ibArrow;
        TextView tvDate;
        SimpleDraweeView nav_column_drawee;

        public MHolder(View view) {
            super(view);
            tv_column = (TextView) view.findViewById(R.id.tv_column);
            ibArrow = (TextView) view.findViewById(R.id.ibArrow);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            nav_column_drawee = (SimpleDraweeView) view.findViewById(R.id.nav_column_drawee);
        }
    }

    /**
     * Receives the tapped row view, the adapter's index value and the CallInfo taken from that
     * view's tag.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position, CallInfo model);
    }
}
