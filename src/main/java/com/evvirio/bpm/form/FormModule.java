/*
 * Stores the application context and prepares the shared HTTP server's cookies at startup. A
 * non-empty server URL is saved to FormSession. Otherwise a URL already saved there is applied to
 * the HTTP server, and with neither, nothing changes.
 */
package com.evvirio.bpm.form;

import android.content.Context;

import org.apache.commons.lang.StringUtils;

public class FormModule {
	private static Context mApplicationContext;

	public static void initialize(Context context) {
		FormModule.initialize(context, null);
	}

	public static void initialize(Context context, String serverUrl) {
		mApplicationContext = context;
		FormServer.getHttpServer().initCookie(context);
		if (StringUtils.isNotEmpty(serverUrl)) {
			FormSession.getInstance().setServerUrl(serverUrl);
		} else {
			String url = FormSession.getInstance().getServerUrl();
			if (StringUtils.isNotEmpty(url)) {
				FormServer.getHttpServer().setServerUrl(url);
			}
		}
	}

	public static Context getApplicationContext() {
		return mApplicationContext;
	}
}
