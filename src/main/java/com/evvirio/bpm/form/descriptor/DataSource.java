/*
 * Base for sources that load items and report them to a listener.
 */
package com.evvirio.bpm.form.descriptor;

/**
 * 数据源
 *
 */
public abstract class DataSource<T> {

    public abstract void loadData(final DataSourceListener listener);



}
