/*
 * Runs the settings screen. Each ConfigItemView row is bound to a value in DataShare_, and switch
 * rows write their new state to it as soon as it changes. Theme and lock rows start their own
 * activities. The update check shows a loading dialog, and its result comes back as an EventData
 * op in onEventMainThread. Leaving through the back button or Back goes through onMenuLeftClick.
 * That method restarts the main activity when ThemeAcitivity has set the themeChange flag.
 */
package com.evvirio.bpm.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CompoundButton;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.DataShare_;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.utils.DataCleanManager;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.main.LiveBosMainActivity_;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.setting.server.CheckVersion;
import com.evvirio.bpm.setting.view.ConfigItemView;
import com.evvirio.bpm.upgrade.UpgradePopupWindow;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 系统设置
 */
@EActivity(resName="activity_config")
public class ConfigAcitivity extends BaseFragmentActivity implements LBNavigatorTitle.MenuLeftClick{
	@ViewById(resName="cvNoticeSound")
	public ConfigItemView mCVNoticeSound;
	@ViewById(resName="cvNoticeVibrate")
	public ConfigItemView mCVNoticeVibrate;
	@ViewById(resName="cvTheme")
	public ConfigItemView mCVTheme;
	@ViewById(resName="cvUpdateApp")
	public ConfigItemView mCVUpdateApp; 
	@ViewById(resName="cvShowLock")
	public ConfigItemView mCVShowLock;
	@ViewById(resName="cvUpdateShowLock")
	public ConfigItemView mCVUpdateShowLock;
	@ViewById(resName="cvUpdateAppNow")
	public ConfigItemView mCVUpdateAppNow;
	@ViewById(resName="cvCleanCache")
	public ConfigItemView mCVCleanCache;
	@ViewById(resName="cvClearData")
	public ConfigItemView cvClearData;

	@ViewById(resName="cvAbout")
	public ConfigItemView mCvAbout;

	/**
	 * Created in afterView before initData runs, because every row binding reads and writes
	 * through it.
	 */
	protected DataShare_ dataShare ;
	
	private CheckVersion mCheckVersion;

	@AfterViews
	public void afterView(){
		dataShare = new DataShare_(this);
		mCheckVersion = new CheckVersion();
		mNavigatorTitle.setTitle(getString(R.string.setting));
		mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, this);
		mCVNoticeSound.setText(R.string.notify_voice);
		mCVNoticeVibrate.setText(R.string.notify_vibrate);
		mCVTheme.setText(R.string.changetheme);
		mCVUpdateApp.setText(R.string.checkupdate);
		mCVShowLock.setText(R.string.showlock);
		mCVUpdateShowLock.setText(R.string.modifylock);
		mCVUpdateAppNow.setText(R.string.update_now);
		mCVCleanCache.setText(R.string.clear_cache);
		cvClearData.setText(R.string.clear_info);
		mCvAbout.setText(R.string.clj_about);
		// Row texts are set before initData, which then adds a switch, an arrow or a description
		// to each row.
		initData();

		// With no update URL configured, both update rows are hidden, but their listeners are
		// still attached.
		if (StringUtils.isEmpty(getString(R.string.app_update_url))) {
			mCVUpdateApp.setVisibility(View.GONE);
			mCVUpdateAppNow.setVisibility(View.GONE);
		}
	}
	
	private void initData(){
		mCVNoticeSound.showSwitch(dataShare.settingNotifyVoice().get(), new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dataShare.settingNotifyVoice().put(isChecked);
			}
		});
		mCVNoticeVibrate.showSwitch(dataShare.settingNotifyVibrate().get(), new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dataShare.settingNotifyVibrate().put(isChecked);
			}
		});
		mCVTheme.showNext(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThemeAcitivity_.intent(ConfigAcitivity.this).start();
			}
		});
		mCVUpdateApp.showSwitch(dataShare.openAutoUpdate().get(), new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dataShare.openAutoUpdate().put(isChecked);
			}
		});
		// Sets the modify-lock row's visibility from the stored value before the switch is bound,
		// so the row matches the switch when the screen opens. Toggling the switch then shows or
		// hides the row.
		allowShowLock(dataShare.showLock().get());
		mCVShowLock.showSwitch(dataShare.showLock().get(), new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				allowShowLock(isChecked);
				dataShare.showLock().put(isChecked);
			}
		});
		mCVUpdateShowLock.showNext(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SetLockAcitivity_.intent(ConfigAcitivity.this).start();
			}
		});
		mCVUpdateAppNow.showDesc(String.format("当前:%s", 
				"2.3.4.8"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogFragment(WrapDialogFragment.LOADING);
				// The loading dialog stays open until onEventMainThread gets the check's result
				// event.
				mCheckVersion.check();
			}
		});
		
		// Deletion runs on the UI thread. The description is worked out again afterwards from the
		// same two directories, so it shows whatever is left.
		mCVCleanCache.showDesc(getCacheDirSize(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogFragment(WrapDialogFragment.LOADING);
				FileUtils.deleteQuietly(getExternalCacheDir());
				FileUtils.deleteQuietly(getExternalFilesDir("cache"));
				mCVCleanCache.showDesc(getCacheDirSize());
				dismissDialogFragment(WrapDialogFragment.LOADING);
			}
		});

		cvClearData.showNext(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigAcitivity.this);
				builder.setTitle(getString(R.string.clear_info))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setNegativeButton(R.string.cancel,null);

				builder.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The database cleanup runs on a worker thread. Its result goes
								// through mHandler, because the warning must be shown on the main
								// thread.
								new Thread(new Runnable() {
									@Override
									public void run() {

										dataShare.CCSwitch().put(true);
										DataCleanManager.cleanDatabases(LiveBosApplication.getApplication().getApplicationContext());
										Message msg = Message.obtain();
										msg.what = 2;
										msg.obj = "请退出登录状态，并在后台结束应用程序";
										mHandler.sendMessage(msg);
									}
								}).start();

							}
						});
				builder.show();
			}

		});

		mCvAbout.showNext(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens ViewActivity_ with type 1 and the class name of the generated About
				// fragment as extras.
				Intent intent = new Intent();
				intent.setClass(ConfigAcitivity.this, ViewActivity_.class);
				intent.putExtra("type", 1);
				intent.putExtra("className", "com.evvirio.bpm.setting.AboutFragment_");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(intent);

			}
		});

	}
	/**
	 * Adds up the sizes of the external cache directory and the app's external "cache" files
	 * directory, then formats the total as a readable size string for the row.
	 */
	private String getCacheDirSize() {
		long size = FileUtils.sizeOfDirectory(getExternalCacheDir()) 
				+ FileUtils.sizeOfDirectory(getExternalFilesDir("cache"));
		return Formatter.formatFileSize(this, size);
	}
	@Override
	public void onMenuLeftClick(View v) {
		// The flag is cleared before the main activity starts again, so the restart happens once
		// for each theme change. CLEAR_TOP also removes any activities stacked above the main one.
		finish();

		if (dataShare.themeChange().get()) {
			dataShare.themeChange().put(false);
			Intent i = new Intent(this,LiveBosMainActivity_.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}
	
	private void allowShowLock(boolean b){
		mCVUpdateShowLock.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	/**
	 * what 1 shows a normal message and what 2 shows a warning; other codes show nothing. msg.obj
	 * must be non-null for both.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					showMessage(msg.obj.toString());
					break;
				case 2:
					showWarning(msg.obj.toString());
					break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onEventMainThread(EventData event) {
		super.onEventMainThread(event);
		// The loading dialog is dismissed for every event, whatever its op.
		dismissDialogFragment(WrapDialogFragment.LOADING);
		final String op = event.getOp();
		if(op.equals("upgrade_ok")){
			new UpgradePopupWindow(this).show(this);
		}else if(op.equals("upgrade_fail")){
			showMessage("已是最新版本");
		}else if(op.equals("upgrade_error")){
			showError("检测解析异常");
		}
	}

	@Override
	public void onBackPressed() {
		// Routes Back through the same path as the title's back button, so a pending theme change
		// is applied either way.
		onMenuLeftClick(null);
	}
}
