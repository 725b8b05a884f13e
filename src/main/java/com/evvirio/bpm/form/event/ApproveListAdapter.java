/*
 * Lists only the comments of type 2 from the given list, each as a row with its text and a delete
 * button. Pressing delete does not change the list. It posts a "doApproveDel" event carrying that
 * row's comment, and the owner calls removeItem once the deletion is confirmed.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.form.model.Comment;

import java.util.ArrayList;

public class ApproveListAdapter extends BaseAdapter {

    private ArrayList<Comment> mData;

    private LayoutInflater mInflater;

    private int mCount;

    public ApproveListAdapter(Context c, ArrayList<Comment> comments) {
        this.initData(comments);
        mInflater = LayoutInflater.from(c);
    }

    private void initData(ArrayList<Comment> comments) {

        mData = new ArrayList<>();
        int count = comments.size();
        for (int i = 0; i < count; i++) {
            Comment comment = comments.get(i);
            // Comments of any other type are left out, so positions here do not match the
            // positions in the caller's list.
            if (comment.getType() == 2) {
                mData.add(comment);
            }
        }
        // getCount returns this cached size, so every change to mData must refresh it, as
        // removeItem does.
        mCount = mData.size();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    public void removeItem(Comment comment) {
        // ArrayList.remove drops only the first entry equal to the argument; a comment that is not
        // present leaves the list unchanged.
        mData.remove(comment);
        mCount = mData.size();
        super.notifyDataSetChanged();
    }

    @Override
    public Comment getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.event_approvelist_item, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.tvApprove);
        Button btn = (Button) convertView.findViewById(R.id.btnDelete);

        final Comment model = getItem(position);

        tv.setText(model.getCnt());
        // The listener is set again on every bind, so a recycled row posts the comment it now
        // shows, not the one it was first built for.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventData data = new EventData("doApproveDel");
                data.put("model", model);
                EventHelper.post(data);
            }
        });

        return convertView;
    }

}
