/*
 * Declares one contract: an implementer reports the width of its action area as a float.
 */
package com.evvirio.bpm.common.widget.touch;

public interface Extension {


    float getActionWidth();
}
