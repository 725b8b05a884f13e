/*
 * Upgrade event enum holding only the placeholder constant NONE.
 */
package com.evvirio.bpm.common.event;

public enum UpgradeEvent {
	NONE
}
