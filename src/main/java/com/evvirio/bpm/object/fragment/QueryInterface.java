/*
 * Callback through which a parent fragment receives the result of a QueryFragment query.
 */
package com.evvirio.bpm.object.fragment;

public interface QueryInterface {
    public void setQueryResult(Object result);
}
