/*
 * Row view for one file item that shows its name, an optional delete button and a donut progress
 * indicator. Tapping delete posts a "delfileclick" event carrying the bound item.
 */
package com.evvirio.bpm.form.event;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.form.model.MultiFileColumn;
import com.github.lzyzsd.circleprogress.DonutProgress;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "event_multfile_item")
public class MultiFileAdatperViewHolder extends LinearLayout implements View.OnClickListener {
    @ViewById(resName = "tvFilename")
    public TextView tvFilename;
    @ViewById(resName = "ibDel")
    public ImageButton ibDel;
    @ViewById(resName = "progress")
    public DonutProgress progress;

    /**
     * Rows are recycled, so this is replaced on every setData, and a click reports whichever item
     * the row shows at that moment.
     */
    private MultiFileColumn.FileItem mFileItem;

    public MultiFileAdatperViewHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiFileAdatperViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiFileAdatperViewHolder(Context context) {
        super(context);
    }

    /**
     * The row tags itself with the item so callers can find the item from the view; the click
     * listener is set even when the button is hidden.
     */
    public void setData(MultiFileColumn.FileItem item, boolean showDel){
        mFileItem = item;
        tvFilename.setText(item.getFilename());
        ibDel.setVisibility(showDel ? VISIBLE : GONE);
        ibDel.setOnClickListener(this);
        setTag(item);
    }

    @Override
    public void onClick(View view) {
        // No listener is called directly; EventHelper subscribers receive the event with the item
        // under "model".
        EventData data = new EventData("delfileclick");
        data.put("model", mFileItem);
        EventHelper.post(data);
    }

    /**
     * Hiding also resets the value to 0, so the next show starts from empty.
     */
    public void showProgress(boolean show){
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
        if(!show)
            progress.setProgress(0);
    }

    public void setProgress(int percent){
        progress.setProgress(percent);
    }
}
