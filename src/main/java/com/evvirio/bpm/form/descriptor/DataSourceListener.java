/*
 * Callback receiving the list of items a DataSource has loaded.
 */
package com.evvirio.bpm.form.descriptor;

import java.util.ArrayList;

public interface DataSourceListener<T> {

    void onDataSourceLoaded(ArrayList<T> items);
}
