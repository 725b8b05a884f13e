/*
 * Connects ComponentAdapter rows to ItemTouchHelperExtension. Only MyViewHolder rows with a
 * content view may swipe, and only to the left. The callbacks move that content view instead of
 * the whole row. onChildDraw follows the extension's offset, and clearView puts the content back
 * at 0 when the row closes.
 */
package com.evvirio.bpm.common.widget;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.evvirio.bpm.common.ComponentAdapter;
import com.evvirio.bpm.common.widget.touch.ItemTouchHelperExtension;

/**
 * Swipe left to show the action buttons of ComponentAdapter rows that have a content view
 * (view_list_main_content); the content slides, the actions stay behind it.
 */
public class ItemTouchHelperCallback extends ItemTouchHelperExtension.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Other holders, or a MyViewHolder without content, get no swipe flags, so the extension
        // never starts a swipe on them.
        if (contentOf(viewHolder) == null) {
            return 0;
        }
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View content = contentOf(viewHolder);
        if (content != null) {
            // dX is negative while opening: -120 shifts the content 120 px left and uncovers the
            // actions behind it.
            content.setTranslationX(dX);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        View content = contentOf(viewHolder);
        if (content != null) {
            content.setTranslationX(0);
        }
    }

    private View contentOf(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ComponentAdapter.MyViewHolder) {
            return ((ComponentAdapter.MyViewHolder) viewHolder).mViewContent;
        }
        return null;
    }
}
