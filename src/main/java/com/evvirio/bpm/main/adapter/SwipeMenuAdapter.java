/*
 * Binds a list of SwipeMenuItem to swipe_menu_item rows that show the name and a check mark. Row
 * taps go to a single listener together with the row's current adapter position. The list is held,
 * not copied, so callers that change it must notify the adapter.
 */
package com.evvirio.bpm.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.custom.Interface.OnRecyclerViewItemClickListener;
import com.evvirio.bpm.model.mould.SwipeMenuItem;

import java.util.List;

/**
 * Scheme list of the main screen's drawer: one row per scheme name, the selected scheme marked.
 * getItemViewType gives the scheme id as a number, which the drawer stores as the chosen scheme.
 */
public class SwipeMenuAdapter extends RecyclerView.Adapter<SwipeMenuAdapter.ViewHolder> {

    private final Context mContext;
    private final List<SwipeMenuItem> mItems;
    private OnRecyclerViewItemClickListener mListener;

    public SwipeMenuAdapter(Context context, List<SwipeMenuItem> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mListener = listener;
    }

    /**
     * The scheme id, e.g. "3" gives 3.
     */
    @Override
    public int getItemViewType(int position) {
        // Ids must parse as decimal integers after trimming, or parseInt throws. Each distinct id
        // becomes its own view type, although onCreateViewHolder ignores viewType and always
        // inflates the same layout.
        return Integer.parseInt(mItems.get(position).getId().trim());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.swipe_menu_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SwipeMenuItem item = mItems.get(position);
        holder.tvName.setText(item.getName());
        // A row is checked only when its own id equals the selectedScheme stored on the same item,
        // so a null id is never checked.
        boolean selected = item.getId() != null && item.getId().equals(item.getSelectedScheme());
        holder.ivCheck.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at tap time so it stays correct after items move; it
                    // can be NO_POSITION while a removal is pending.
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final ImageView ivCheck;

        ViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvName);
            ivCheck = (ImageView) view.findViewById(R.id.ivCheck);
        }
    }
}
