/*
 * Row view for one attachment in the multi-file list; MultiFileAdatper sets tvFilename's text and
 * strike-through and stores the FileItem as this view's tag.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.app.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.event_file_item)
public class MultiFileItemViewHolder extends LinearLayout {

    @ViewById(R.id.tvFilename)
    public TextView tvFilename;

    @ViewById(R.id.ibArrow)
    public ImageButton ibArrow;

    public MultiFileItemViewHolder(Context context) {
        super(context);
    }

}
