/*
 * Pairs an int resource value with a theme name. The no-argument constructor leaves res at 0 and
 * themeName null until the setters run.
 */
package com.evvirio.bpm.model;

/**
 * 皮肤信息model
 */
public class ThemeData {

	private int res;
	private String themeName;

	public ThemeData() {
	}

	public ThemeData(int res, String themeName) {
		this.res = res;
		this.themeName = themeName;
	}

	public int getRes() {
		return res;
	}

	public void setRes(int res) {
		this.res = res;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
}
