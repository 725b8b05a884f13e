/*
 * Keeps one shared session object. It lazily creates and caches the current server, IM settings,
 * app config, HTTP client and XMPP client. Cookie, setting, first-boot and version values are
 * forwarded to systemShare. The URL helpers build picture addresses from the current server's URL
 * and user. reset drops only the cached HTTP client and clears systemShare; the server, IM info,
 * config and XMPP client stay in place.
 */
package com.evvirio.bpm.helper;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.common.SystemShare_;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.im.model.ImInfo;
import com.evvirio.bpm.model.AppConfig;
import com.evvirio.bpm.model.ServerInfo;
import com.evvirio.bpm.model.UserInfo;
import com.evvirio.bpm.smack.XmppConnect;

public class AppSession {
	private static AppSession appSession;
	private ServerInfo currentServer;
	private HttpServer httpServer;
	private XmppConnect xmppConnect;
	private AppConfig appConfig;
	/**
	 * Built once per AppSession, with the application object that LiveBosApplication returns when
	 * getInstance first creates the instance.
	 */
	private SystemShare_ systemShare = new SystemShare_(
			LiveBosApplication.getApplication());
	public static AppSession getInstance() {
		if (appSession == null){
			appSession = new AppSession();
		}
		return appSession;
	}
	
	private ImInfo currentIm;
	
	public ImInfo getCurrentIm() {
		if (currentIm == null){
			currentIm = new ImInfo();
		}
		return currentIm;
	}
	public void setCurrentIm(ImInfo currentIm) {
		this.currentIm = currentIm;
	}
	private AppSession() {
		
	}
	public String getServerUrl() {
		return getCurrentServer().getUrl();
	}
	
	public UserInfo getUser() {
		
		return getCurrentServer().getUser();
	}
	/**
	 * Reads come from the HTTP client, while setCookieString writes into systemShare.
	 */
	public String getCookieString() {
		return getHttpServer().getCookieString();
	}
	public void setCookieString(String cookies){
		this.systemShare.cookies().put(cookies);
	}
	public boolean isSetting() {
		return this.systemShare.setting().get();
	}
	public void setSetting(boolean setting){
		this.systemShare.setting().put(setting);
	}
	public boolean isFirstBoot() {
		return this.systemShare.firstBoot().get();
	}
	public void setFirstBoot(boolean setting){
		this.systemShare.firstBoot().put(setting);
	}
	public String getAppName() {
		
		return getCurrentServer().getAppName();
	}
	public void setCurrentServer(ServerInfo currentServer) {
		this.currentServer = currentServer;
	}
	/**
	 * Never returns null because an empty ServerInfo is created on first use, so getServerUrl,
	 * getUser and getAppName always have a server to read from.
	 */
	public ServerInfo getCurrentServer() {
		if (currentServer == null){
			currentServer = new ServerInfo();
		}
		return currentServer;
	}
	public String getVersion() {
		return this.systemShare.version().get();
	}
	public void setVersion(String version) {
		this.systemShare.version().put(version);
	}
	public AppConfig getAppConfig() {
		
		if (appConfig == null) {
			appConfig = new AppConfig();
		}
		
		return appConfig;
	}
	
	public void setAppConfig(AppConfig appConfig) {
		this.appConfig = appConfig;
	}
	public  String getPhotoUrl(){

		// Returns null when the server URL or the user is missing. Otherwise a server URL base and
		// photo code 42 give base/Picture?42.
		return (getServerUrl() == null || getUser() == null )?null:(getServerUrl()+String.format("/Picture?%s",getUser().getPhotoCode()));

	}
	public String getLogoCode() {
		// Uses the same null check as getPhotoUrl, although the logo path itself does not use the
		// user.
		return (getServerUrl() == null || getUser() == null )?null:(getServerUrl()+"/BPMServlet?_SERVLET_TOKEN_=Picture&PATH=/mobile-config/Logo.png");
	}
	public HttpServer getHttpServer() {
		if (httpServer == null)
			httpServer = HttpServer.getInstance();
		return httpServer;
	}
	public XmppConnect getXmppConnect() {
		if (xmppConnect == null)
			xmppConnect = XmppConnect.getInstance();
		return xmppConnect;
	}

	/**
	 * The next getHttpServer call fetches HttpServer.getInstance() again.
	 */
	public void reset(){
		httpServer = null;
		systemShare.clear();
	}

	public boolean isLoginUser(String uid) {
		if(getUser() == null){
			return false;
		}
		// A null uid gives false, since equals with null returns false.
		if(getUser().getUid().equals(uid)){
			return true;
		}
		return false;
	}
	
}
