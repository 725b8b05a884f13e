/*
 * Saves settings by copying the app name, URL and user from a SettingResult into a new ServerInfo
 * and returning the result of AppDao.saveServerConfig.
 */
package com.evvirio.bpm.login.server;

import android.content.Context;

import com.evvirio.bpm.model.ServerInfo;
import com.evvirio.bpm.model.SettingResult;

/**
 * 设置
 *
 */
public class SettingDao {
	/**
	 * 设置本地信息
	 * 
	 * @param context
	 * @param settingResult
	 * @return
	 */
	public static boolean updateSetting(Context context,
			SettingResult settingResult) {
		ServerInfo info = new ServerInfo();
		info.setAppName(settingResult.getAppName());
		info.setUrl(settingResult.getUrl());
		info.setUser(settingResult.getUser());
		return AppDao.saveServerConfig(context, info);
	}

}
