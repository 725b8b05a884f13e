/*
 * Wraps login settings held through a SystemShare_ created from the application object: the
 * captcha requirement, password salt, forgot-password visibility, a multi-scheme flag, the
 * encryption level and type, and an HMAC key. Each getter and setter calls get or put on one
 * matching accessor of systemShare. Nothing is cached in this object, so every read goes back to
 * that store.
 */
package com.evvirio.bpm.model;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.common.SystemShare_;

public class LoginConfig {
	private SystemShare_ systemShare;
	/**
	 * Each instance builds its own SystemShare_ from the global application, so a LoginConfig can
	 * be created without passing a Context.
	 */
	public LoginConfig() {
		systemShare = new SystemShare_(LiveBosApplication.getApplication());
	}
	/**
	 * 是否需要验证码
	 * @return
	 */
	public boolean isNeedValCode() {
		return systemShare.needValCode().get();
	}
	/**
	 * 设置是否需要验证码（系统配置） 
	 * @param needValCode
	 */
	public void setNeedValCode(boolean needValCode) {
		systemShare.needValCode().put(needValCode);
	}
	
	/**
	 * 获取密码盐
	 * @return
	 */
	public String getPwdSalt() {
		return systemShare.pwdSalt().get();
	}
	
	/**
	 * 设置密码Salt 
	 * @param pwdSalt
	 */
	public void setPwdSalt(String pwdSalt) {
		systemShare.pwdSalt().put(pwdSalt);
	}
	
	/**
	 * 是否显示忘记密码
	 * @return
	 */
	public boolean isForgot() {
		return systemShare.showForgotPWD().get();
	}
	/**
	 * 设置是否显示忘记密码
	 * @param dispaly
	 */
	public void showForgot(boolean dispaly) {
		systemShare.showForgotPWD().put(dispaly);
	}
	
	/**
	 * 是否应用多套方案
	 * @return
	 */
	public boolean isMultiScheme() {
		return systemShare.isMultiScheme().get();
	}
	/**
	 * Stores the flag that isMultiScheme reads back.
	 */
	public void setMultiScheme(boolean isMultiScheme) {
		systemShare.isMultiScheme().put(isMultiScheme);
	}
	
	/**
	 * 设置加密等级
	 * @param encryptLevel
	 */
	public void setEncryptLevel(int encryptLevel) {
		systemShare.encryptLevel().put(encryptLevel);
	}
	/**
	 * 获取加密等级
	 * 
	 */
	public int getEncryptLevel() {
		return systemShare.encryptLevel().get();
	}
	
	/**
	 * 设置加密类型
	 * @param encryptType
	 */
	public void setEncryptType(int encryptType) {
		systemShare.encryptType().put(encryptType);
	}
	
	/**
	 * 获取加密类型
	 */
	public int getEncryptType(){
		return systemShare.encryptType().get();
	}
	
	/**
	 * 设置hmac加密Key
	 * @param hmacKey
	 */
	public void setHmacKey(String hmacKey) {
		systemShare.hmacKey().put(hmacKey);
	}
	
	/**
	 * 获取hmac加密key
	 * @return
	 */
	public String getHmacKey(){
		return systemShare.hmacKey().get();
	}
	
	/**
	 * Reports only the captcha flag and the encryption level, for example
	 * {needValCode:true;encryptLevel:2;}. The salt, the HMAC key and the encryption type are left
	 * out of the text.
	 */
	@Override
	public String toString() {
		return "{needValCode:" + isNeedValCode() + ";encryptLevel:" + getEncryptLevel() + ";}";
	}
}
