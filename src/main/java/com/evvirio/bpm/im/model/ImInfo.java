/*
 * Keeps the IM login and configuration values (user, passwords, server URL, app id and key, and
 * three flags) as entries in the SharedPreferences supplied by SystemShare_. No field caches any
 * value. Each getter reads straight from preferences and falls back to an empty string, 0 or false
 * when the key was never written. Each setter opens an editor, writes one key and commits it.
 * Separate ImInfo instances therefore see each other's writes at once.
 */
package com.evvirio.bpm.im.model;

import android.content.SharedPreferences;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.common.SystemShare_;

public class ImInfo {

	/**
	 * Wrapper that supplies the preferences object. It holds none of the values itself, so every
	 * accessor goes back to preferences.
	 */
	private SystemShare_ systemShare;
	public ImInfo(){
		// Built on the application context, so an ImInfo can be created anywhere without holding a
		// reference to an activity.
		systemShare = new SystemShare_(LiveBosApplication.getApplication());
	}
	public String getIM_WITCH() {
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		// Returns the empty string, not null, when nothing has been stored, so callers test for
		// emptiness instead of null.
		return sysShare.getString("IM_WITCH", "");
	}
	public void setIM_WITCH(String iM_WITCH) {
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		SharedPreferences.Editor editor = sysShare.edit();
		editor.putString("IM_WITCH", iM_WITCH);
		// commit writes synchronously on the calling thread before the setter returns, so a read
		// that follows on any instance sees the new value.
		editor.commit();
	}
	
	public String getIM_PASSWORD() {
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		return sysShare.getString("IM_PASSWORD", "");
	}
	public void setIM_PASSWORD(String iM_PASSWORD) {
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		SharedPreferences.Editor editor = sysShare.edit();
		editor.putString("IM_PASSWORD", iM_PASSWORD);
		editor.commit();
	}
	
	public String getPWD() {
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		// This reads the key "SMACK_PWD", a separate entry from "IM_PASSWORD", so setting one of
		// them leaves the other unchanged.
		return sysShare.getString("SMACK_PWD", "");
	}
	public void setPWD(String PWD) {
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		SharedPreferences.Editor editor = sysShare.edit();
		editor.putString("SMACK_PWD", PWD);
		editor.commit();
	}
	
	public String getIM_USER() {
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		return sysShare.getString("IM_USER", "");
	}
	public void setIM_USER(String iM_USER) {
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		SharedPreferences.Editor editor = sysShare.edit();
		editor.putString("IM_USER", iM_USER);
		editor.commit();
	}
	
	public String  getIM_SEVERURL() {
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		return sysShare.getString("IM_SEVERURL", "");
	}
	public void setIM_SEVERURL(String iM_SEVERURL) {
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		SharedPreferences.Editor editor = sysShare.edit();
		editor.putString("IM_SEVERURL", iM_SEVERURL);
		editor.commit();
	}
	
	public long getIM_APPID() {
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		// Stored with putLong and read with getLong. If another type were written under
		// "IM_APPID", SharedPreferences would throw ClassCastException here. An unset key yields
		// 0.
		return sysShare.getLong("IM_APPID", 0);
	}
	
	public void setIM_APPID(long id) {
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		SharedPreferences.Editor editor = sysShare.edit();
		editor.putLong("IM_APPID", id);
		editor.commit();
	}
	
	public String getIM_APPKEY(){
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		return sysShare.getString("IM_APPKEY","");
	}
	
	public void setIM_APPKEY(String key){
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		SharedPreferences.Editor editor = sysShare.edit();
		editor.putString("IM_APPKEY", key);
		editor.commit();
	}
	
	public boolean isRender(){
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		// An unset key reads as false, so rendering stays off until setRender(true) has been
		// committed.
		return sysShare.getBoolean("IS_RENDER", false);
	}
	public void setRender(boolean render){
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		SharedPreferences.Editor editor = sysShare.edit();
		editor.putBoolean("IS_RENDER", render);
		editor.commit();
	}
	
	public boolean isThirdTM() {
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		// Defaults to false, so an account counts as a normal login until setThirdTM(true) is
		// stored.
		return sysShare.getBoolean("isThirdTM", false);
	}
	
	/**
	 * 设置是否为第三方账号登陆
	 * @param isThirdTM
	 */
	public void setThirdTM(boolean isThirdTM) {
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		SharedPreferences.Editor editor = sysShare.edit();
		editor.putBoolean("isThirdTM", isThirdTM);
		editor.commit();
	}
	
	/**
	 * 判读是否有其它地方开启登录了
	 */
	public boolean isRefresh() {
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		// Defaults to false, and the flag stays set until setRefresh(false) is committed.
		return sysShare.getBoolean("isRefresh", false);
	}
	
	/**
	 * 设置是否有其它地方开启登录了
	 * @param isRefresh
	 */
	public void setRefresh(boolean isRefresh) {
		SharedPreferences sysShare = systemShare.getSharedPreferences();
		SharedPreferences.Editor editor = sysShare.edit();
		editor.putBoolean("isRefresh", isRefresh);
		editor.commit();
	}
}
