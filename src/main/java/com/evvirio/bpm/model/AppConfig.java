/*
 * Reads and writes the home screen app layout and a config version through a SystemShare_ built
 * from the application object. The main and menu entries hold JSON arrays of AppItem, which the
 * getters parse on every call. The setters store raw strings, so callers must pass already
 * serialized JSON.
 */
package com.evvirio.bpm.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.common.SystemShare_;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AppConfig {
	private SystemShare_ systemShare;

	public AppConfig() {
		systemShare = new SystemShare_(LiveBosApplication.getApplication());
	}

	/**
	 * Blank or unparseable content, or any exception while reading, gives a new empty list rather
	 * than null.
	 */
	public List<AppItem> getMain() {
		try {
			String content = systemShare.main().get();
			if (StringUtils.isNotBlank(content)) {
				return JSON.parseObject(content, new TypeReference<ArrayList<AppItem>>() {
				});
			}
		} catch (Exception e) {
		}
		return new ArrayList<>(0);

	}

	public void setMain(String main) {
		systemShare.main().put(main);
	}

	public List<AppItem> getMenu() {
		try {
			String content = systemShare.menu().get();
			if (StringUtils.isNotBlank(content)) {
				return JSON.parseObject(content, new TypeReference<ArrayList<AppItem>>() {
				});
			}
		} catch (Exception e) {
		}
		return new ArrayList<>(0);
	}

	public void setMenu(String menu) {
		systemShare.menu().put(menu);
	}

	public String getVersion() {
		return systemShare.cfgVer().get();
	}

	public void setVersion(String version) {
		systemShare.cfgVer().put(version);
	}

	/**
	 * Storing empty strings makes both getters return empty lists. The version entry is left
	 * unchanged.
	 */
	public void clearAll() {
		this.setMenu("");
		this.setMain("");
	}
}
