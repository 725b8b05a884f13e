/*
 * Launches the login and main screens with slide transition animations, either by explicit class
 * or by custom intent action strings that activities declared in the manifest must answer. Each
 * launcher casts its Context to Activity, so callers must pass an Activity.
 */
package com.evvirio.bpm.app;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;

import com.evvirio.bpm.common.utils.AppUtil;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.login.TicketLoginActivity;

public class ActivityUtil {
	public static void showSetting(Context context){
	}
	
	public static void showInit(Context context){
	}
	
	public static void showLoginTicket(Context context){
		Intent intent=new Intent(context,TicketLoginActivity.class);
		ActivityOptions options = ActivityOptions.makeCustomAnimation(context,R.anim.slide_right_in, R.anim.slide_left_out);
		// The cast throws ClassCastException when the context is not an Activity, for example an
		// application context.
		ActivityCompat.startActivity((Activity)context, intent, options.toBundle());
	}

	public static void showBPMLogin(Context context){
		showBPMLogin(context,true);

	}
	public static void showBPMLogin(Context context,boolean init){
		Intent intent=new Intent();
		// Resolved through an intent filter rather than by class, so an activity declaring this
		// action must exist or startActivity throws.
		intent.setAction("com.evvirio.bpm.app.action.BPMlogin");
		// init is true when reached through the one-argument overload.
		intent.putExtra("init", init);
		ActivityOptions options = ActivityOptions.makeCustomAnimation(context,R.anim.slide_left_in, R.anim.slide_right_out);
		ActivityCompat.startActivity((Activity)context, intent, options.toBundle());
	}
	
	public static void showMain(Context context){
		Intent intent=new Intent();
		intent.setAction("com.evvirio.bpm.app.action.main");
		String curverison = AppUtil.getVersionName(LiveBosApplication.getApplication());
		String  serverversion = AppSession.getInstance().getAppConfig().getVersion();
		// Any difference between the two version strings marks an update, not only a newer server
		// version. A null local version name would throw here.
		if(!curverison.equals(serverversion)){
			// The key, trailing space included, must match exactly what the main screen reads.
			intent.putExtra("VERSION_UPDATE ", true);
		}else {
			intent.putExtra("VERSION_UPDATE ", false);
		}

		//进入主界面进行初始化
		AppSession.getInstance().getCurrentIm().setRender(true);

		ActivityOptions options = ActivityOptions.makeCustomAnimation(context,R.anim.slide_right_in, R.anim.slide_left_out);
		ActivityCompat.startActivity((Activity)context, intent, options.toBundle());
	}
}
