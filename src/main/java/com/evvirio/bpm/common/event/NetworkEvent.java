/*
 * Enumerates network failure kinds: general error, timeout, not logged in.
 */
package com.evvirio.bpm.common.event;

public enum NetworkEvent {
	ERROR, TIMEOUT, NOLOGIN
}
