/*
 * Empty marker interface that declares no methods or constants.
 */
package com.evvirio.bpm.form;

public interface LBDescriptor {
}
