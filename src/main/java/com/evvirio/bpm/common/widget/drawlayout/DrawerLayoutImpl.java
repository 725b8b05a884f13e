/*
 * Declares one callback that passes a layout its child insets and a draw flag.
 */
package com.evvirio.bpm.common.widget.drawlayout;

public interface DrawerLayoutImpl {
    public void setChildInsets(Object insets, boolean draw);
}
