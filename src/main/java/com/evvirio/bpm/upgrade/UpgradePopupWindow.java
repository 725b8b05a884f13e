/*
 * Shows a full-width popup at the bottom of an activity that offers an app upgrade, with text
 * built from the version and description stored in the "upgrade" SharedPreferences file. show dims
 * the host window to alpha 0.7 and keeps the activity, so onDismiss can set alpha back to 1. The
 * next-time button stores next=true in the same preferences. The update button starts
 * UpgradeService with downloadUpgrade=true. Both buttons then dismiss, which runs the alpha
 * restore. A tip view is made visible when the active network is not Wi-Fi.
 */
package com.evvirio.bpm.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvirio.bpm.app.LiveBosApplication;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.utils.DeviceUtils;
import com.evvirio.bpm.service.UpgradeService;

import org.apache.commons.lang.StringUtils;

public class UpgradePopupWindow extends PopupWindow implements
		View.OnClickListener, PopupWindow.OnDismissListener {

	private Context context;
	private Activity activity;

	private TextView tvContent;
	private TextView tvUpdate;
	private TextView tvNextTime;
	private TextView tvTip;

	public UpgradePopupWindow(Context context) {
		// Full screen width and content height; the popup has no anchor until show places it at
		// the bottom of the decor view.
		super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		this.context = context;

		setAnimationStyle(R.style.operator_style);
		setFocusable(true);
		setOutsideTouchable(false);

		View view = View.inflate(context, R.layout.popup_upgrade, null);
		setContentView(view);
		// Registering this class as the dismiss listener means every dismissal, from a button or
		// otherwise, goes through onDismiss and restores the window alpha.
		setOnDismissListener(this);
		tvContent = (TextView) view.findViewById(R.id.tvContent);
		tvUpdate = (TextView) view.findViewById(R.id.tvUpdate);
		tvNextTime = (TextView) view.findViewById(R.id.tvNextTime);
		tvTip = (TextView) view.findViewById(R.id.tvTip);

		tvUpdate.setOnClickListener(this);
		tvNextTime.setOnClickListener(this);
		// Mode 0 is Context.MODE_PRIVATE; the same file name is written in onClick.
		SharedPreferences sp = context.getSharedPreferences("upgrade", 0);

		StringBuilder sb = new StringBuilder();
		sb.append("");

		String descriptoin = sp.getString("descriptoin", "");
		String ver = sp.getString("version", "");
		// isEmpty is true for null or "", and a missing key reads as "". For example, with no
		// description and version "2.1", the second line becomes "新版本[2.1].".
		if (StringUtils.isEmpty(descriptoin)) {
			sb.append("有新版本可供更新.\n");
			sb.append("新版本[" + ver + "].");
		} else {
			sb.append("有新版本可供更新.\n");
			sb.append(descriptoin);
		}

		tvContent.setText(sb);

		NetworkInfo info = DeviceUtils.getNetworkInfo(context);
		// A null NetworkInfo (no active network) leaves the tip at its layout visibility; any
		// other type name, such as "MOBILE", shows it, matched case-insensitively.
		if (info != null && !info.getTypeName().equalsIgnoreCase("WIFI")) {
			tvTip.setVisibility(View.VISIBLE);
		}
	}

	public void show(Activity activity) {
		// With a null activity nothing is shown and the field stays null, so onDismiss skips the
		// alpha restore.
		if (activity != null) {
			this.activity = activity;

			showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM,
					0, 0);

			WindowManager.LayoutParams params = activity.getWindow()
					.getAttributes();
			params.alpha = 0.7f;
			activity.getWindow().setAttributes(params);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tvNextTime) {
			SharedPreferences sp = context.getSharedPreferences("upgrade", 0);
			SharedPreferences.Editor editor = sp.edit();

			editor.putBoolean("next", true);
			editor.commit();

			dismiss();
		} else if (v == tvUpdate) {

			Intent service = new Intent(LiveBosApplication.getApplication(),
					UpgradeService.class);
			service.putExtra("downloadUpgrade", true);
			LiveBosApplication.getApplication().startService(service);

			dismiss();
		}
	}

	@Override
	public void onDismiss() {
		// Skips the restore when there is no shown activity or it is already finishing.
		if (activity != null && !activity.isFinishing()) {
			WindowManager.LayoutParams params = activity.getWindow()
					.getAttributes();
			params.alpha = 1f;
			activity.getWindow().setAttributes(params);
		}
	}

}
