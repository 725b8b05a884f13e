/*
 * A fixed menu entry labelled 更多, with a reserved type string and the menu_more icon.
 */
package com.evvirio.bpm.model;

public class MoreAppItem extends AppItem {
	public static final String TYPE = "$MoreAppItem";

	public MoreAppItem() {
		setType(TYPE);
		setDescribe("更多");
		setIconType("menu_more");
	}
}
