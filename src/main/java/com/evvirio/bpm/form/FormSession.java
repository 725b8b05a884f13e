/*
 * Holds the single session object that keeps the server base URL in shared preferences and keeps
 * the HTTP layer's base URL in line with it.
 */
package com.evvirio.bpm.form;

import com.evvirio.bpm.helper.WorkflowHelper;

public class FormSession {
    private static FormSession appSession = null;
    private FormShare_ formShare;

    /**
     * Created lazily on first call; its constructor needs FormModule's application context to be
     * available by then.
     */
    public static FormSession getInstance() {
        if (appSession == null) {
            appSession = new FormSession();
        }
        return appSession;
    }

    private FormSession() {
        formShare = new FormShare_(FormModule.getApplicationContext());
    }

    public String getServerUrl() {
        return formShare.serverUrl().get();
    }

    public void setServerUrl(String url) {
        formShare.serverUrl().put(url);
        // Null is still written to the preference, but HttpServer is updated only for non-null
        // values.
        if (url != null) {
            FormServer.getHttpServer().setServerUrl(url);
        }
    }

    public void clearData() {
        WorkflowHelper.getInstance().setMenutList(null);
    }

}
