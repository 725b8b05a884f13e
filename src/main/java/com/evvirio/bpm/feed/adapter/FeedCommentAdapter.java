/*
 * Binds a list of feed comments to recycled row views, each row a generated view holder that
 * renders one FeedComment. The adapter owns the list, which changes only through
 * notifyDataSetChanged(List).
 */
package com.evvirio.bpm.feed.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvirio.bpm.feed.adapter.view.FeedCommentAdapterViewHolder_;
import com.evvirio.bpm.feed.model.FeedComment;

import java.util.ArrayList;
import java.util.List;

public class FeedCommentAdapter extends BaseAdapter {

    private Context context;
    private List<FeedComment> comments;

    public FeedCommentAdapter(Context context) {
        this.context = context;
        comments = new ArrayList<>(0);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public FeedComment getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            // A new row is built only when no recycled view is offered; a recycled one is reused
            // and just refilled by show.
            convertView = FeedCommentAdapterViewHolder_.build(context);
        }
        FeedCommentAdapterViewHolder_ holder = (FeedCommentAdapterViewHolder_) convertView;
        FeedComment model = getItem(i);
        holder.show(model);
        return convertView;
    }

    public void notifyDataSetChanged(List<FeedComment> data) {
        // The adapter keeps its own list: the caller's items are copied in, and null leaves it
        // empty.
        comments.clear();
        if (null != data) {
            comments.addAll(data);
        }
        super.notifyDataSetChanged();
    }
}
