/*
 * Handles the client side of signing in to the server held in AppSession. It fetches login
 * settings, posts credentials, replays a stored ticket for automatic login, registers and deletes
 * tickets, binds the device, and logs out. Each network method sends an asynchronous request
 * through the shared HttpServer and reports its outcome only by posting an event (a sticky
 * LoginEvent, or an EventData for scans), so callers learn results from subscribers rather than
 * return values. Replies are parsed with fastjson and written into shared state: the current
 * ServerInfo's LoginConfig, the session UserInfo and ImInfo, the app config, and DataShare_
 * preferences. loginInit or manualSetting should run before login, because encryptPassword reads
 * the LoginConfig they fill.
 */
package com.evvirio.bpm.login.server;

import android.content.Context;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.DataShare_;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.event.LoginEvent;
import com.evvirio.bpm.common.http.BaseResponseHandler;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.common.http.RequestParams;
import com.evvirio.bpm.common.utils.AESUtil;
import com.evvirio.bpm.common.utils.CryptoUtil;
import com.evvirio.bpm.common.utils.DES;
import com.evvirio.bpm.common.utils.DeviceUtils;
import com.evvirio.bpm.common.utils.LogUtils;
import com.evvirio.bpm.common.utils.Utils;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.model.ImInfo;
import com.evvirio.bpm.login.push.PushServer;
import com.evvirio.bpm.model.LoginConfig;
import com.evvirio.bpm.model.OperatorResult;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.ServerInfo;
import com.evvirio.bpm.model.TicketInfo;
import com.evvirio.bpm.model.UserInfo;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

/**
 * Stateless apart from the single instance; all session data lives in AppSession, DataShare_ and
 * the ticket store, so every method reads whatever server and user are current when it is called.
 */
public class LoginServer {
	/**
	 * Shared instance, created lazily by getInstance and never replaced.
	 */
	private static LoginServer one;
	private boolean server;
	private LoginServer(){
	}
	
	/**
	 * Returns the single instance, building it on the first call and reusing it afterwards.
	 */
	public static LoginServer getInstance()
	{
		if (one==null)
		{
			one = new LoginServer();
		}
		return one;
	}
	
	/**
	 * Sticky posting keeps the last LoginEvent on the bus, so a subscriber that registers after
	 * the reply arrived still receives the outcome.
	 */
	private void triggerEvent(LoginEvent event){
		EventBus.getDefault().postSticky(event);
	}
	/**
	 * Fetches login.jsp from the current server and refreshes LoginConfig from the reply, then
	 * posts LOGIN_OK with a freshly parsed app config, or NONE when success is false.
	 */
	public void loginInit(){
		Context context = LiveBosApplication.getApplication().getApplicationContext();
		ServerInfo serverInfo = AppSession.getInstance().getCurrentServer();
		
		String url = serverInfo.getUrl() + "login.jsp";
		
		HttpServer httpServer = AppSession.getInstance().getHttpServer();
		// Cookies are cleared before the request, so login.jsp is fetched without any earlier
		// session attached.
		httpServer.clearCookie();

		// With an empty server URL no request is sent and therefore no event is ever posted;
		// subscribers waiting for LOGIN_OK or NONE get nothing.
		if(!StringUtils.isEmpty(serverInfo.getUrl())){
			try {
					httpServer.get(url, null, false,new BaseResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Headers headers, String responseString) {
							JSONObject object = JSONObject.parseObject(responseString);
							boolean sucess = object.getBooleanValue("success");
							// Runs before the success check, so the salt, encryption type and
							// captcha flag are refreshed even when success is false.
							updateLoginConfig(object);
							if(sucess){				
								AppSession.getInstance().setAppConfig(AppConfigDao.parseAppConfig(object));
								triggerEvent(new LoginEvent(LoginEvent.LOGIN_OK));
							}else{
								triggerEvent(new LoginEvent(LoginEvent.NONE));				
							}	
						}
						@Override
						public void onResponse(Call call, Response response) throws IOException {
							if(response.code()==200){
							}
						}
					});
			} catch (Exception e) {
			}	
		}
	}
	
	/**
	 * Checks whether the current session is still valid by fetching userinfo.jsp. AUTH_OK requires
	 * success plus non-empty userId and lastLogin; for example, success true with an empty
	 * lastLogin still gives AUTH_FAILED.
	 */
	public void authUser(){
		String url = AppSession.getInstance().getServerUrl() + "plugins/app/userinfo.jsp";		
		HttpServer httpServer = AppSession.getInstance().getHttpServer();
		httpServer.get(url, new BaseResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Headers headers, String responseString) {
				JSONObject json = JSONObject.parseObject(responseString);
				boolean success = json.getBooleanValue("success");		
				String userId =  json.getString("userId");
				String lastLogin =  json.getString("lastLogin");
				// Only on this path is the app config replaced; a failed check leaves the previous
				// config in the session.
				if (success && StringUtils.isNotEmpty(userId) && StringUtils.isNotEmpty(lastLogin))
				{
					AppSession.getInstance().setAppConfig(AppConfigDao.parseAppConfig(json));
					triggerEvent(new LoginEvent(LoginEvent.AUTH_OK));				
				} else {
					triggerEvent(new LoginEvent(LoginEvent.AUTH_FAILED));
				}
			}
		});
	}
	
	/**
	 * Looks up the stored ticket keyed by the current server URL and the session user's uid, so it
	 * finds only tickets saved by registerTicket for that same pair.
	 */
	public TicketInfo getTicket(){
		Context context = LiveBosApplication.getApplication().getApplicationContext();
		LoginTicketDao loginDao = new LoginTicketDao();
		return loginDao.loadTicket(context, AppSession.getInstance().getServerUrl(),AppSession.getInstance().getUser().getUid());
	}

	/**
	 * Builds the verify text from the ticket, its code, its certificate and the device id. It
	 * returns null when generation throws, so callers must check for null before using the result.
	 */
	public String getTickVerify(TicketInfo ticketInfo){
		Context context = LiveBosApplication.getApplication().getApplicationContext();
		LoginTicketDao loginDao = new LoginTicketDao();
		String userId = DeviceUtils.getDeviceId(context);
		String verifyCode = null;
		try {
			verifyCode = loginDao.getLiveBOSVerifyText(ticketInfo.getTicket(), ticketInfo.getTicketCode(), ticketInfo.getCertificate(), userId);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return verifyCode;
	}
	
	/**
	 * Returns true only when a stored ticket exists and a verify code was built, meaning a request
	 * was actually sent; the real outcome arrives later as AUTO_OK or AUTO_FAILED. False means
	 * nothing was sent and no event will follow, so the caller must fall back itself.
	 */
	public boolean autoLogin(){		
		Context context = LiveBosApplication.getApplication().getApplicationContext();
		LoginTicketDao loginDao = new LoginTicketDao();
		TicketInfo ticketInfo = loginDao.loadTicket(context, AppSession.getInstance().getServerUrl(),AppSession.getInstance().getUser().getUid());	
		if(ticketInfo!=null){
			String userId = DeviceUtils.getDeviceId(context);

			String verifyCode = null;

			try {
				verifyCode = loginDao.getLiveBOSVerifyText(ticketInfo.getTicket(), ticketInfo.getTicketCode(), ticketInfo.getCertificate(), userId);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		
			if(verifyCode!=null){
				String url = AppSession.getInstance().getServerUrl() + "loginTicket";
				HttpServer httpServer = AppSession.getInstance().getHttpServer();
				RequestParams params = new RequestParams();
				
				// Locale.toString gives a form such as en_US, which is sent as the lang parameter.
				String locale = Locale.getDefault().toString();					
				params.add("lang", locale);
				
				params.add("verifycode", verifyCode);
				params.add("ticket", ticketInfo.getTicket());
				// cfgVer is added only when an app config exists and carries a non-empty version.
				if(AppSession.getInstance().getAppConfig()!=null){
					String cfgVer = AppSession.getInstance().getAppConfig().getVersion();
					if(StringUtils.isNotEmpty(cfgVer)){
						params.add("cfgVer",cfgVer);
					}
				}
				
				httpServer.get(url, params,new BaseResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Headers headers, String responseString) {
						// Any parse failure is swallowed, leaving success false and message null,
						// so a malformed reply still ends as AUTO_FAILED rather than posting no
						// event.
						boolean success = false;
						String message = null;
						
						try {
							JSONObject json = JSONObject.parseObject(responseString);					
							success = json.getBoolean("success");	
							
							if (success) {
								// autoProcessLogin catches its own exceptions, so a problem while
								// applying the reply does not turn this into a failure; AUTO_OK is
								// still posted.
								autoProcessLogin(json);								
							} else {						
								message = json.getString("message");
							} 									
						} catch (Exception e) {
						}
						
						if (success) {
							EventBus.getDefault().postSticky(new LoginEvent(LoginEvent.AUTO_OK));
						}else{
							EventBus.getDefault().postSticky(new LoginEvent(LoginEvent.AUTO_FAILED,message));
						}
						
						
					}
					
				});
				return true;
			}
		}	
		return false;
	}
	/**
	 * Applies a successful ticket-login reply: theme, company intro, IM settings, DataShare_
	 * values and app config. Unlike processLogin, it neither checks nor updates the user's
	 * identity and does not save a server config. Any exception stops the remaining steps, leaving
	 * earlier writes in place.
	 */
	private void autoProcessLogin(JSONObject object){
		boolean isThirdTM = false;
		String deskey = null,xmppDocIP=null,xmppDomain = null;				
		DataShare_ dataShare = new DataShare_(LiveBosApplication.getApplication());
		try{
			// When the reply has no success key, the theme step is skipped and isThirdTM stays
			// false, but the company, IM and preference steps below still run.
			if(object.containsKey("success")){
				boolean success = object.getBoolean("success");
				if(!success){
					return;
				}				
				isThirdTM = object.getBoolean("isThirdTM");
				if(object.containsKey("theme")){
					
					String theme = object.getString("theme");
					// Theme names not listed below fall back to the blue theme.
					int th = R.style.blue_theme;
					switch (theme) {
					case "blue":
						th = R.style.blue_theme;
						break;
					case "gray":
						th = R.style.gray_theme;
						break;
					case "orange":
						th = R.style.orange_theme;
						break;
					case "red":
						th = R.style.red_theme;
						break;
					case "green":
						th = R.style.green_theme;
						break;
					default:
						break;
					}
					dataShare.theme().put(th);					
				}	
			}
			
			// The session's ImInfo is changed in place, so values not present in this reply keep
			// whatever an earlier login set.
			ImInfo imInfo = AppSession.getInstance().getCurrentIm();
			if(object.containsKey("corpInfo")){
				JSONObject corpJson = object.getJSONObject("corpInfo");
				String right = corpJson.getString("right");
				String name = corpJson.getString("name");
				String url = corpJson.getString("url");
				dataShare.introRight().put(right);
				dataShare.introName().put(name);
				dataShare.introUrl().put(url);			
			}	
			
			if(object.containsKey("imInfo")){
				JSONObject imJson = object.getJSONObject("imInfo");
				// The value under t selects the IM type. For XMPP, i is stored as the server URL
				// and s as the domain; for other types, i must be numeric because Long.parseLong
				// throws otherwise, and s becomes the server URL.
				String type = imJson.getString("t");
				if(imJson.containsKey("u")){
					imInfo.setIM_USER(imJson.getString("u"));
				}				
				imInfo.setIM_WITCH(type);	
				if(imJson.containsKey("i")){
					String appid = imJson.getString("i");
					if(type.equals("XMPP")){
						imInfo.setIM_SEVERURL(appid);					
					}else{
						long eb_id = Long.parseLong(appid);
						imInfo.setIM_APPID(eb_id);				
					}				
				}
				if(imJson.containsKey("s")){
					if(type.equals("XMPP")){
						xmppDomain = imJson.getString("s");					
					}else{
						imInfo.setIM_SEVERURL(imJson.getString("s"));				
					}				
				}	
				// k is stored both as the IM app key and as the desKey preference. For XMPP, n
				// later overwrites the app key, but desKey keeps k.
				if(imJson.containsKey("k")){
					String k = imJson.getString("k");	
					deskey = k;
					imInfo.setIM_APPKEY(k);						
				}	
				if(imJson.containsKey("n")){
					if(type.equals("XMPP")){
						String x = imJson.getString("n");	
						imInfo.setIM_APPKEY(x);						
					}					
				}	
				// For XMPP, p is read as an integer app id; for other types, it is decrypted with
				// AESUtil and stored as the IM password.
				if(imJson.containsKey("p")){
					if(type.equals("XMPP")){
						imInfo.setIM_APPID(imJson.getInteger("p"));					
					}else{
						String p = AESUtil.decrypt(imJson.getString("p"));	
						imInfo.setIM_PASSWORD(p);					
					}				
				}	
				if(imJson.containsKey("pwd")){
					String pwd = imJson.getString("pwd");	
					imInfo.setPWD(pwd);						
				}	
				if(imJson.containsKey("f")){
					xmppDocIP = imJson.getString("f");	
				}		
			}	
			// Set even when the reply has no imInfo block.
			imInfo.setThirdTM(isThirdTM);
			
			// These three are always written, so a reply that lacks k, f or s clears values stored
			// by an earlier login.
			dataShare.desKey().put(deskey);
			dataShare.xmppDocIP().put(xmppDocIP);
			dataShare.xmppDomain().put(xmppDomain);
			if(object.containsKey("params")){
				JSONObject showFace = object.getJSONObject("params");
				String si = showFace.getString("workflow_ui_todo_list_style");
				dataShare.showFace().put(si);
			}else{
				dataShare.showFace().put("default");
			}
			// The reply is passed through convertNav before parsing, so the app config is built
			// from the converted object and not the raw reply.
			object = AppConfigDao.convertNav(object);
			AppSession.getInstance().setAppConfig(AppConfigDao.parseAppConfig(object));
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts credentials to login.do for the session user. The password is sent twice: once
	 * transformed by encryptPassword according to the server's LoginConfig, and once DES-encoded.
	 * Any exception while handling the reply becomes LOGIN_FAILED with the server-error string.
	 */
	public void login(final String pwd,final String valCode){		
		ServerInfo serverInfo = AppSession.getInstance().getCurrentServer();
		String url = AppSession.getInstance().getServerUrl() +"login.do";
		String userId = AppSession.getInstance().getUser().getUserId();

		HttpServer httpServer = AppSession.getInstance().getHttpServer();
		RequestParams params = new RequestParams();
		
		String locale = Locale.getDefault().toString();					
		params.add("lang", locale);
		
		params.add("userId", userId);
		params.add("X-Client-Name", "android-app");		
		
		// Depends on the LoginConfig filled by loginInit or manualSetting; with a null config the
		// password is sent unchanged.
		String password = encryptPassword(pwd, serverInfo.getLoginConfig());
		params.add("pass", password);
		// The _password value is produced independently of LoginConfig, so it is sent in the same
		// form whatever encryption the server asks for.
		String dpass = new DES().Encode(pwd, "apexinfo");
		params.add("_password",dpass);
		
		// valCode is included only when the current LoginConfig says a verification code is
		// needed.
		if (serverInfo.getLoginConfig()!=null && serverInfo.getLoginConfig().isNeedValCode()) {
			params.add("valCode", valCode);						
		}
		
		httpServer.post(url, params, new BaseResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Headers headers, String responseString) {
				
				try {
					JSONObject jsonObject = JSONObject.parseObject(responseString);
					OperatorResult operatorResult = processLogin(jsonObject);					
					// processLogin returns code 1 only for a confirmed login; every other outcome
					// carries code 0 and a message for the event.
					if (operatorResult.getCode() == 1) {
						triggerEvent(new LoginEvent(LoginEvent.LOGIN_OK));
					} else {
						triggerEvent(new LoginEvent(LoginEvent.LOGIN_FAILED, operatorResult.getMessage()));
					}
				} catch (Exception e) {
					triggerEvent(new LoginEvent(LoginEvent.LOGIN_FAILED,LiveBosApplication.getApplication().getString(R.string.serverError)));
				}
				
			}
		});
	}
	

	/**
	 * Converts a login.do reply into an OperatorResult. The result is code 1 only when the server
	 * reports success and the returned userId equals the session user's userId. In that case it
	 * also updates the user, IM info, saved server config, preferences and app config. Otherwise
	 * it returns code 0 with the server's message or a generic failure text.
	 */
	private OperatorResult processLogin(JSONObject object) throws Exception{
		boolean success = false;		
		// A reply without a success key applies nothing and ends with the generic failure result.
		if (object.containsKey("success")) {
			success = object.getBoolean("success");
			
			String uid = object.getString("uid");
			String userId = object.getString("userId");
			String userName = object.getString("userName");
			String photoCode = object.getString("photoCode");
			String lastLogin = object.getString("lastLogin");
			
			String appName = object.getString("appName");
			DataShare_ dataShare = new DataShare_(LiveBosApplication.getApplication());			
			// The theme is stored before the identity check, so it is applied even when the login
			// is then rejected.
			if(object.containsKey("theme")){
				String theme = object.getString("theme");
				int th = R.style.blue_theme;
				switch (theme) {
				case "blue":
					th = R.style.blue_theme;
					break;
				case "gray":
					th = R.style.gray_theme;
					break;
				case "orange":
					th = R.style.orange_theme;
					break;
				case "red":
					th = R.style.red_theme;
					break;
				case "green":
					th = R.style.green_theme;
					break;
				default:
					break;
				}
				dataShare.theme().put(th);					
			}
			// StringUtils.equals is case-sensitive and null-aware: a session userId of user1
			// against a returned USER1 turns a server success into a failure.
			if(success && StringUtils.equals(AppSession.getInstance().getUser().getUserId(), userId)){
				success = true;
			}else{
				success = false;
			}
			String deskey = null,xmppDocIP=null,xmppDomain = null;
			
			if (success) {
				
				boolean isThirdTM = object.getBoolean("isThirdTM");

				// The session UserInfo is updated in place, so code holding this object sees the
				// new uid and name once the login succeeds.
				UserInfo user = AppSession.getInstance().getUser();

				ImInfo imInfo = AppSession.getInstance().getCurrentIm();
				if(object.containsKey("corpInfo")){
					JSONObject corpJson = object.getJSONObject("corpInfo");
					String right = corpJson.getString("right");
					String name = corpJson.getString("name");
					String url = corpJson.getString("url");
					dataShare.introRight().put(right);
					dataShare.introName().put(name);
					dataShare.introUrl().put(url);			
				}
			
				if(object.containsKey("imInfo")){
					JSONObject imJson = object.getJSONObject("imInfo");
					String type = imJson.getString("t");
					if(imJson.containsKey("u")){
						imInfo.setIM_USER(imJson.getString("u"));
					}				
					imInfo.setIM_WITCH(type);	
					if(imJson.containsKey("i")){
						String appid = imJson.getString("i");
						if(type.equals("XMPP")){
							imInfo.setIM_SEVERURL(appid);					
						}else{
							long eb_id = Long.parseLong(appid);
							imInfo.setIM_APPID(eb_id);				
						}				
					}
					if(imJson.containsKey("s")){
						if(type.equals("XMPP")){
							xmppDomain = imJson.getString("s");					
						}else{
							imInfo.setIM_SEVERURL(imJson.getString("s"));				
						}				
					}	
					if(imJson.containsKey("k")){
						String k = imJson.getString("k");	
						deskey = k;
						imInfo.setIM_APPKEY(k);	
					}	
					
					if(imJson.containsKey("n")){
						if(type.equals("XMPP")){
							String x = imJson.getString("n");	
							imInfo.setIM_APPKEY(x);						
						}					
					}	
					
					if(imJson.containsKey("p")){
						if(type.equals("XMPP")){
							imInfo.setIM_APPID(imJson.getInteger("p"));					
						}else{
							String p = AESUtil.decrypt(imJson.getString("p"));	
							imInfo.setIM_PASSWORD(p);					
						}				
					}	
					if(imJson.containsKey("pwd")){
						String pwd = imJson.getString("pwd");	
						imInfo.setPWD(pwd);		
					}	
					
					if(imJson.containsKey("f")){
						xmppDocIP = imJson.getString("f");		
					}	
				}
				imInfo.setThirdTM(isThirdTM);
			
				user.setUid(uid);
				user.setUserId(userId);
				user.setUserName(userName);
				user.setPhotoCode(photoCode);
								
				user.setLastLogin(lastLogin);
				
				// Only appName is set on this fresh ServerInfo before it is saved. The session is
				// then cleared and re-initialised, and setAppConfig runs last, so the config
				// parsed from this reply is what remains in the session.
				ServerInfo serverInfo = new ServerInfo();
				serverInfo.setAppName(appName);
				if (serverInfo != null) {
					Context context = LiveBosApplication.getApplication();
			        AppDao.saveServerConfig(context, serverInfo);
					AppSession.getInstance().getAppConfig().clearAll();
			        AppDao.initAppSession(context);
			        dataShare.desKey().put(deskey);
					dataShare.xmppDocIP().put(xmppDocIP);
					dataShare.xmppDomain().put(xmppDomain);
					if(object.containsKey("params")){
						JSONObject showFace = object.getJSONObject("params");
						String si = showFace.getString("workflow_ui_todo_list_style");
						dataShare.showFace().put(si);
					}else{
						dataShare.showFace().put("default");
					}
				}
				object = AppConfigDao.convertNav(object);
				AppSession.getInstance().setAppConfig(AppConfigDao.parseAppConfig(object));
			}
		}
		
		// On a failure that carries a message, LoginConfig is refreshed so that a retry uses the
		// server's current salt, encryption type and captcha requirement.
		if (!success && object.containsKey("message")) {
			String message = object.getString("message");
			updateLoginConfig(object);
			return new OperatorResult(0, message);
		} else if (success) {
			return new OperatorResult(1, LiveBosApplication.getApplication().getString(R.string.loginSuccess));
		} else {
			return new OperatorResult(0, LiveBosApplication.getApplication().getString(R.string.loginFail));
		}
	}
	/**
	 * Copies login settings from a reply into the current server's LoginConfig, creating and
	 * attaching one if none exists. getIntValue and getBooleanValue turn missing keys into 0 or
	 * false, and missing strings become null, so absent fields overwrite earlier values; only
	 * appName is kept when missing.
	 */
	private void updateLoginConfig(JSONObject object) {
		String appName = object.getString("appName");	
		String pwdSalt = object.getString("pwdSalt");			
		int encryptLevel = object.getIntValue("encryptLevel") ;	
		boolean needValCode =object.getBooleanValue("needValCode");	
		boolean isMultiScheme = object.getBooleanValue("isMultiScheme");
		int encryptType = object.getIntValue("encryptType");
		String hmacKey = object.getString("hmacKey");
		
		if( appName!= null) {
			AppSession.getInstance().getCurrentServer().setAppName( appName);
		}
		
		LoginConfig loginConfig = AppSession.getInstance().getCurrentServer().getLoginConfig();
		if(loginConfig == null) {
			loginConfig = new LoginConfig();
			AppSession.getInstance().getCurrentServer().setLoginConfig(loginConfig);
		}
		loginConfig.setPwdSalt(pwdSalt);
		loginConfig.setEncryptLevel(encryptLevel);
		loginConfig.setNeedValCode(needValCode);
		loginConfig.setMultiScheme(isMultiScheme);
		loginConfig.setEncryptType(encryptType);
		loginConfig.setHmacKey(hmacKey);
	}
	
	/**
	 * encryptType is checked first, and encryptLevel only when the type is 0. A null config
	 * returns the password untouched.
	 */
	private String encryptPassword(String password, LoginConfig loginConfig) {
		if (loginConfig != null) {
			if (loginConfig.getEncryptType() > 0) {
				// Type 2 takes the MD5 of the password and then encrypts it with AES using the
				// salt, adding the {aes} prefix. If AES throws, the plain MD5 string is returned
				// without the prefix.
				if (loginConfig.getEncryptType() == 2) {
					password = Utils.getMd5String(password);
					try {
						String aesResult = CryptoUtil.encryptAES(password, loginConfig.getPwdSalt());
						password = "{aes}" + aesResult;
					} catch (Exception e) {
					}
				} else if (loginConfig.getEncryptType() == 1 && StringUtils.isNotEmpty(loginConfig.getHmacKey()) ) {
					// Type 1 with an HMAC key applies two HMAC rounds, first with the HMAC key and
					// then with the salt. Type 1 without a key drops to the salt-based branch
					// below.
					password = Utils.encryptHMAC(loginConfig.getHmacKey(), password);
					password = Utils.encryptHMAC(loginConfig.getPwdSalt(), password);
				} else {
					// With a salt the result is HMAC(salt, MD5(password)). With no salt it is the
					// MD5 only, except for the user id admin, whose password is sent as typed.
					if (StringUtils.isNotEmpty(loginConfig.getPwdSalt())) {
						password = Utils.getMd5String(password);
						password = Utils.encryptHMAC(loginConfig.getPwdSalt(), password);
					} else {
						if (!"admin".equals(AppSession.getInstance().getUser().getUserId())) {
							password = Utils.getMd5String(password);
						}
					}
				}
			} else {
				// Levels 1 to 3 behave the same. Example: user admin at level 2 with an empty salt
				// keeps the typed password, and the same user with a non-empty salt gets
				// HMAC(salt, MD5(password)). Level 0 or any other value leaves the password
				// unchanged.
				switch (loginConfig.getEncryptLevel()) {
				case 1:
					if (!AppSession.getInstance().getUser().getUserId().equals("admin") || StringUtils.isNotEmpty(loginConfig.getPwdSalt())) {
						password = Utils.getMd5String(password);
						password = Utils.encryptHMAC(loginConfig.getPwdSalt(), password);
					}
					break;
				case 2:
					if (!AppSession.getInstance().getUser().getUserId().equals("admin") || StringUtils.isNotEmpty(loginConfig.getPwdSalt())) {
						password = Utils.getMd5String(password);
						password = Utils.encryptHMAC(loginConfig.getPwdSalt(), password);
					}
					break;
				case 3:
					if (!AppSession.getInstance().getUser().getUserId().equals("admin") || StringUtils.isNotEmpty(loginConfig.getPwdSalt())) {
						password = Utils.getMd5String(password);
						password = Utils.encryptHMAC(loginConfig.getPwdSalt(), password);
					}
					break;
				}
			}
		}
		return password;
	}
	
	
	/**
	 * Asks the server to issue a login ticket for this device, then stores the ticket, code and
	 * certificate under the current server URL and user uid, which is where autoLogin and
	 * getTicket look them up. No event is posted, and failures are silent.
	 */
	public void registerTicket(){
		String clientID = DeviceUtils.getDeviceId(LiveBosApplication
				.getApplication().getApplicationContext());
		// The board name serves as the client name, with the device id used when it is null.
		String clientName = android.os.Build.BOARD;
		if (clientName == null) {
			clientName = clientID;
		}
		String url = AppSession.getInstance().getServerUrl() + "plugins/app/regTicket.jsp";

		HttpServer httpServer = AppSession.getInstance().getHttpServer();

		RequestParams params = new RequestParams();
		params.add("clientID", clientID);
		params.add("clientName", clientName);
		params.add("regTicket", String.valueOf(true));		
		
		try {
				httpServer.post(url, params, new BaseResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Headers headers, String responseString) {
						JSONObject object = JSONObject.parseObject(responseString);
						boolean sucess = object.getBoolean("success");
						if(sucess){
							JSONObject ticket =  object.getJSONObject("ticket");
							String cer = ticket.getString("certificate");
							// Line breaks made of carriage return plus line feed are removed from
							// the certificate before it is stored.
							cer = cer.replaceAll("\r\n", "");
							TicketInfo ticketInfo = new TicketInfo();
							ticketInfo.setTicket(ticket.getString("ticket"));
							ticketInfo.setTicketCode(ticket.getString("ticketCode"));
							ticketInfo.setCertificate(cer);
							LoginTicketDao ltd = new LoginTicketDao();
							ltd.saveLoginTicket(ticketInfo,LiveBosApplication
									.getApplication(),AppSession.getInstance().getServerUrl(),AppSession.getInstance().getUser().getUid());				
						}	
					}
				});
		}catch (Exception e) {
		}
	}
	
	/**
	 * The ticket is deleted first so that autoLogin cannot replay it after logout. The logout
	 * request is sent without waiting, push is unbound and the cookie string is emptied, and the
	 * method returns true whatever the server answers.
	 */
	public boolean logout(){		
		String url = AppSession.getInstance().getServerUrl();	
		String uid = AppSession.getInstance().getUser().getUid();		
		new LoginTicketDao().deleteTicket(LiveBosApplication.getApplication(),url,uid);	
		
		RequestParams params = new RequestParams();
		// The push token comes from the default shared preferences and is sent only when it is
		// non-empty.
		String channelId = PreferenceManager.getDefaultSharedPreferences(LiveBosApplication.getApplication()).getString("deviceToken", null);
		if (StringUtils.isNotEmpty(channelId)){
			params.add("deviceToken",channelId);
		}
			
		HttpServer httpServer = AppSession.getInstance().getHttpServer();		
		url = AppSession.getInstance().getServerUrl() +"logout.do";
		
		httpServer.get(url, params,new BaseResponseHandler());
		PushServer.getInstance().unbindPush();
		AppSession.getInstance().setCookieString("");
		return true;
	}
	
	/**
	 * Deletes the ticket and sends the logout request like logout, but leaves push binding and the
	 * stored cookie string untouched.
	 */
	public void doLogout(){
		
		String uid = AppSession.getInstance().getUser().getUid();		
		new LoginTicketDao().deleteTicket(LiveBosApplication.getApplication(),AppSession.getInstance().getServerUrl(),uid);	
		
		RequestParams params = new RequestParams();
		String channelId = PreferenceManager.getDefaultSharedPreferences(LiveBosApplication.getApplication()).getString("deviceToken", null);
		if (StringUtils.isNotEmpty(channelId)){
			params.add("deviceToken",channelId);
		}
			
		HttpServer httpServer = AppSession.getInstance().getHttpServer();		
		String url = "/logout.do";
		
		httpServer.get(url, params,new BaseResponseHandler());
	}

	/**
	 * Builds a new ServerInfo from scanned JSON holding a server URL, a user and optional login
	 * flags, then requests that URL with the uid. Any reply that reaches onSuccess makes this the
	 * saved server and resets the session. A parse error before the request is swallowed, so no
	 * event is posted.
	 */
	public void loadServerFromScan(String value){
		try {
			JSONObject jsonObject = JSONObject.parseObject(value);
			JSONObject js = new JSONObject();
			String logoCode  = jsonObject.getString("logoCode");
			JSONObject user = jsonObject.getJSONObject("user");
			String url = jsonObject.getString("serverUrl");					
			String userId=  user.getString("userId");
			String userName=  user.getString("userName");
			String photoCode= user.getString("photoCode");
			String uid= user.getString("uid");
			
			RequestParams params = new RequestParams();					
			params.add("uid", uid);
			HttpServer httpServer = AppSession.getInstance().getHttpServer();	
			UserInfo userInfo = new UserInfo();
			userInfo.setUid(uid);
			userInfo.setUserId(userId);
			userInfo.setUserName(userName);
			userInfo.setPhotoCode(photoCode);
			userInfo.setLogoCode(logoCode);
			
			final ServerInfo serverInfo = new ServerInfo();
			serverInfo.setUrl(url);
			serverInfo.setUser(userInfo);
			// Missing needValCode and showForgetPassword keys default to false.
			if(jsonObject.containsKey("needValCode"))
			{
				serverInfo.getLoginConfig().setNeedValCode(jsonObject.getBoolean("needValCode"));
			} else
			{
				serverInfo.getLoginConfig().setNeedValCode(false);
			}
			if(jsonObject.containsKey("showForgetPassword"))
			{
				boolean showForgot = jsonObject.getBoolean("showForgetPassword");
				serverInfo.getLoginConfig().showForgot(showForgot);	
			} else
			{
				serverInfo.getLoginConfig().showForgot(false);
			}
			
			// The response body is never read; reaching onSuccess is enough to accept the scanned
			// configuration.
			httpServer.get(url, params,new BaseResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Headers headers, String responseString) {
					if (serverInfo != null) {
						Context context = LiveBosApplication.getApplication();
				        AppDao.saveServerConfig(context, serverInfo);
						AppSession.getInstance().getAppConfig().clearAll();
				        AppDao.initAppSession(context);	   
				        triggerEvent(new LoginEvent(LoginEvent.SCAN_OK,"获取配置成功"));
				        DataShare_ dataShare = new DataShare_(LiveBosApplication.getApplication());			        
							// Lock-related preferences are removed once the scanned server has
							// been saved.
							dataShare.showLock().remove();						
							dataShare.lock().remove();							
					} else {
						triggerEvent(new LoginEvent(LoginEvent.SCAN_FAILED,"获取配置信息失败"));						
					}	
				}
			});	
		} catch (Exception e) {
		}		
	}
	/**
	 * Fetches the salt and encryption level from BPMServlet, applies the whole reply through
	 * updateLoginConfig, and posts MANUALSETTING_OK.
	 */
	public void manualSetting(){
		String url = AppSession.getInstance().getServerUrl() +"BPMServlet?_SERVLET_TOKEN_=AppService&action=getEencryptInfo";
		if(!AppSession.getInstance().isSetting()){
			triggerEvent(new LoginEvent(LoginEvent.MANUALSETTING_Fail,"Server request failed"));
		}
		try {
			HttpServer httpServer = AppSession.getInstance().getHttpServer();		
			httpServer.post(url,new BaseResponseHandler(){
				String pwdSalt = null;
				int encryptLevel ;
				@Override
				public void onSuccess(int statusCode, Headers headers, String responseString) {
					JSONObject object = 			
					JSONObject.parseObject(responseString);	
					pwdSalt = object.getString("pwdSalt");
					// Integer.parseInt throws for a missing or non-numeric encryptLevel, which
					// ends the callback before any event is posted.
					encryptLevel =Integer.parseInt(object.getString("encryptLevel"));
					
					LoginConfig lc = new LoginConfig();
					lc.setPwdSalt(pwdSalt);
					lc.setEncryptLevel(encryptLevel);
		
					updateLoginConfig(object);
					triggerEvent(new LoginEvent(LoginEvent.MANUALSETTING_OK,"获取配置成功"));
				}
			});
		} catch (Exception e) {
			LogUtils.d("服务器请求失败");
		}		
	}
	
	/**
	 * Posts a description of the app and device to device/validate. An empty body or an
	 * unsuccessful RetModel gives BINDMACHINE_FAIL, success gives BINDMACHINE_OK, each with the
	 * server message where one exists.
	 */
	public void bindMachine(){
		String url = AppSession.getInstance().getServerUrl() +"plugins/app/device/validate";
		HttpServer httpServer = AppSession.getInstance().getHttpServer();
		RequestParams params = new RequestParams();
//	AppCfgVersion
		params.add("appCfgVersion", AppSession.getInstance().getVersion());
//	appName	
		params.add("appName", "android-app");
//	appVersion
		params.add("appVersion", LiveBosApplication.getApplication().getString(R.string.app_version));
//	deviceId
		params.add("deviceId", DeviceUtils.getDeviceId(LiveBosApplication.getApplication()));
//	deviceModel
		params.add("deviceModel", android.os.Build.MODEL);
//	deviceName
		params.add("deviceName", android.os.Build.BRAND);//品牌
//	deviceType
		params.add("deviceType", "2");
//	systemName
		params.add("systemName", "android OS");
//	systemVersion
		params.add("systemVersion", android.os.Build.VERSION.RELEASE);
//	uid
		params.add("uid", AppSession.getInstance().getUser().getUid());
			 
		httpServer.post(url, params,false,new BaseResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Headers headers, String responseString) {
				if(StringUtils.isEmpty(responseString)){
					triggerEvent(new LoginEvent(LoginEvent.BINDMACHINE_FAIL));
				}else{
					// The whole body is mapped onto RetModel, so only its success flag and message
					// affect the outcome.
					RetModel model = JSON.parseObject(responseString, RetModel.class);
					if(model.isSuccess()){
						triggerEvent(new LoginEvent(LoginEvent.BINDMACHINE_OK,model.getMessage()));
					}else{
						triggerEvent(new LoginEvent(LoginEvent.BINDMACHINE_FAIL,model.getMessage()));
					}	
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				// A transport failure here is posted as LOGIN_FAILED, not BINDMACHINE_FAIL, so
				// subscribers must listen for both.
				triggerEvent(new LoginEvent(LoginEvent.LOGIN_FAILED,"设备验证失败"));
			}	
			
		});
	}
	
	/**
	 * 通用扫描，返回最全的相应JSONObject
	 * @param scanData
	 */
	public void commonScan(final String scanData) {
		// Sends the raw scan string to the server's scan action.
		HttpServer httpServer = AppSession.getInstance().getHttpServer();

		String url = AppSession.getInstance().getServerUrl()+"/plugin/app.do?action=scan&actionType=loadInfo";
		RequestParams params = new RequestParams();
		params.add("data", scanData);
		
		httpServer.post(url, params, new BaseResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Headers headers,
					String responseString) {
				JSONObject json = JSONObject.parseObject(responseString);
				LogUtils.w(responseString+"=====================");
				// The result goes out through EventHelper as a SCAN_RESULT EventData, not as a
				// sticky LoginEvent; it carries the parsed reply under data and the original scan
				// string under FNO.
				EventData data = new EventData("SCAN_RESULT");
				data.put("data",json);
				data.put("FNO",scanData);
				EventHelper.post(data);
			}
		});

	} 
	
}
