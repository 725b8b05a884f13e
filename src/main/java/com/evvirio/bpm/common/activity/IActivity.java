/*
 * Declares a single callback asking an implementer to finish.
 */
package com.evvirio.bpm.common.activity;

public interface IActivity {
	void finish();
}
