/*
 * Callback for a click on a list item at a given adapter position.
 */
package com.evvirio.bpm.custom.Interface;

import android.view.View;

/**
 * function：  用户列表item的监听接口
 */

public interface OnRecyclerViewItemClickListener {

    void onItemClick(View view, int position);
}
