/*
 * Holds the process-wide Application. On creation it publishes itself as a static instance, then
 * sets up crash handling, background services, the session, the ActiveAndroid database, Smack,
 * HTTP and forms in a fixed order. It tracks screens registered through addActivity so exitApp can
 * finish them all, and keeps flags about notifications and the XMPP chat connection. Other code
 * reaches it through getApplication, which returns null until onCreate has run.
 */
package com.evvirio.bpm.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.activity.IActivity;
import com.evvirio.bpm.common.http.HttpServer;
import com.evvirio.bpm.form.FormModule;
import com.evvirio.bpm.common.lifecycle.ActivityLifecycleCallbacksCompat;
import com.evvirio.bpm.common.lifecycle.LifecycleDispatcher;
import com.evvirio.bpm.custom.rxtools.RxUtils;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.helper.WorkflowHelper;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.inventory.db.model.AssetDetail;
import com.evvirio.bpm.inventory.db.model.AssetTaskModel;
import com.evvirio.bpm.login.push.PushFactory;
import com.evvirio.bpm.login.push.PushProvider;
import com.evvirio.bpm.login.server.AppDao;
import com.evvirio.bpm.notify.db.model.MessageModel;
import com.evvirio.bpm.notify.db.model.NotifyModel;
import com.evvirio.bpm.service.AppService;
import com.evvirio.bpm.service.UpgradeService;
import com.evvirio.bpm.smack.model.ChatModel;
import com.facebook.stetho.Stetho;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.android.AndroidSmackInitializer;

/**
 * Application入口
 * 
 */
public class LiveBosApplication extends Application {
	/**
	 * Assigned in onCreate, so static access before then returns null.
	 */
	private static LiveBosApplication mApplication;

	/**
	 * Holds screens that registered themselves; an entry leaves only when that screen calls
	 * removeActivity or exitApp clears the list.
	 */
	private List<IActivity> activities = new ArrayList<IActivity>();

	private ActivityLifecycleCallbacksCompat callback;

	private Activity currentActivity;

	private boolean showNotificationMsg = true;

	private boolean isSmackConnec = false;

	private boolean addChat = false;

	public boolean isShowNotificationMsg() {
		return showNotificationMsg;
	}

	public void setShowNotificationMsg(boolean showNotificationMsg) {
		this.showNotificationMsg = showNotificationMsg;
	}

	public void onCreate() {
		super.onCreate();
		// Set first so setup code below that calls getApplication, such as showMain's version
		// lookup path, sees this instance.
		mApplication = this;
		RxUtils.init(this);
		//初始化调试
		Stetho.initializeWithDefaults(this);
		// The push provider may be null, and push setup is then skipped.
		PushProvider provider = PushFactory.getInstance().getPushProvider();
		if (provider != null) {
			provider.init(this);
		}
		startAppService();
		initData();
		initSqlite();
		HttpServer.getInstance().initServer(this);
		FormModule.initialize(this);
		ImageConfig.getInitalize();
		// Kept in a field so exitApp can unregister this same callback instance.
		callback = new LiveBosActivityLifecycleCallbacks();
		LifecycleDispatcher.registerActivityLifecycleCallbacks(this, callback);
	}

	private void startAppService(){
		CrashHandler crashHandler = CrashHandler.getInstance();

		crashHandler.init(getApplicationContext());
		// Two services start: AppService with no extras, and UpgradeService with the boolean extra
		// "upgrade" set to true.
		startService(new Intent(this, AppService.class));
		//检测升级服务
		Intent intent = new Intent(this, UpgradeService.class);
		intent.putExtra("upgrade", true);
        startService(intent);
	}

	public static LiveBosApplication getApplication() {
		return mApplication;
	}

	public void addActivity(IActivity activity) {
		activities.add(activity);
	}

	public void removeActivity(IActivity activity) {
		activities.remove(activity);
	}
	
	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
	
	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void exitApp() {
		if(callback != null){
			LifecycleDispatcher.unregisterActivityLifecycleCallbacks(this, callback);
		}
		// Loops over a copy because finishing a screen may call removeActivity and change the list
		// mid-loop, which would throw ConcurrentModificationException on the original list.
		List<IActivity> list = new ArrayList<IActivity>(activities.size());
		list.addAll(activities);
		for (IActivity activity : list) {
			activity.finish();
		}
		list.clear();
		activities.clear();
		// Runs after every tracked screen is finished and the list is emptied; callbacks were
		// unregistered first, so finishing those screens no longer reaches them.
		clearData();
		currentActivity=null;

	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated processes, so this cleanup does not run on
		// real devices.
		ActiveAndroid.dispose();
		// The XMPP connection is closed only when the IM type is "XMPP" and the flag set through
		// setSmackConnec is true.
		if(ImUtils.imType().equals("XMPP") && "XMPP".equals(ImUtils.imType()) && LiveBosApplication.getApplication().isSmackConnec()){
			AppSession.getInstance().getXmppConnect().getConnection().disconnect();
		}
		super.onTerminate();
	}

	private void initSqlite() {
		// 初始化sqlite
		Configuration conf = new Configuration.Builder(this)
				.setModelClasses(NotifyModel.class,MessageModel.class,ChatModel.class
						,AssetTaskModel.class,AssetDetail.class)
				.create();
		// Only the five listed model classes get tables, so a new ActiveAndroid model must be
		// added to this list.
		ActiveAndroid.initialize(conf);
		// 初始化Smack
		AndroidSmackInitializer androidSmackInitializer = new AndroidSmackInitializer();
		androidSmackInitializer.initialize();
	}

	private void initData() {
		// 实例化Session管理
		AppDao.initAppSession(this);
		String ver=this.getString(R.string.app_version);
		// Stores the app_version string resource as the session version, with "1.0.0" used when
		// the resource value is null.
		AppSession.getInstance().setVersion(ver!=null?ver: "1.0.0");
	}

	public String getUpdateUrl(){
		return this.getString(R.string.app_update_url);
	}
	
	public int getAppMode(){
		// Returns 0 in every case.
		return 0;
	}
	
	public void clearData(){
		// Resets only the workflow menu list; exitApp calls this after finishing all screens.
		WorkflowHelper.getInstance().setMenutList(null);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext, before onCreate, so classes in secondary dex files can load
		// once onCreate starts.
		MultiDex.install(this);
	}

	public boolean isSmackConnec() {
		return isSmackConnec;
	}

	/**
	 * onTerminate reads this flag to decide whether to disconnect XMPP.
	 */
	public void setSmackConnec(boolean smackConnec) {
		isSmackConnec = smackConnec;
	}

	public boolean isAddChat() {
		return addChat;
	}

	public void setAddChat(boolean addChat) {
		this.addChat = addChat;
	}
}
