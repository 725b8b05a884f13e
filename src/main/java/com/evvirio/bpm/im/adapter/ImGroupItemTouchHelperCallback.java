/*
 * Controls swiping of group member rows: only holders that implement Extension may swipe, and only
 * left. While drawing, the row content is moved by the drag distance clamped to the holder's
 * action width, and clearView moves it back.
 */
package com.evvirio.bpm.im.adapter;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.evvirio.bpm.common.widget.touch.Extension;
import com.evvirio.bpm.common.widget.touch.ItemTouchHelperExtension;

/**
 * Swipe-left of the group member rows: the row content (mViewContent) slides over the actions
 * behind it (mActionContainer) as far as the holder's action width.
 */
public class ImGroupItemTouchHelperCallback extends ItemTouchHelperExtension.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof Extension) {
            return makeMovementFlags(0, ItemTouchHelper.LEFT);
        }
        // Other holders get no drag or swipe directions.
        return makeMovementFlags(0, 0);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        GroupManagerAdapter.GroupHolder holder = (GroupManagerAdapter.GroupHolder) viewHolder;
        float actionWidth = ((Extension) viewHolder).getActionWidth();
        // Clamps the slide: with an action width of 120, a dX of -200 becomes -120, while -50
        // stays -50.
        if (dX < -actionWidth) {
            dX = -actionWidth;
        }
        // The parent onChildDraw is not called, so the item view itself is never translated, only
        // its content.
        holder.mViewContent.setTranslationX(dX);
    }

    /**
     * Resets the content offset when the interaction ends, so the holder starts closed when used
     * again.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        ((GroupManagerAdapter.GroupHolder) viewHolder).mViewContent.setTranslationX(0);
    }
}
