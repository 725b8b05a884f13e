/*
 * Sets the unlock pattern in two steps. The first pattern with at least four cells is kept as its
 * SHA-1 string. A second, matching pattern saves that string to the lock preference and closes the
 * screen. A pattern that is too short or does not match discards the first one, and the user
 * starts over. The view is cleared after each attempt.
 */
package com.evvirio.bpm.setting;

import android.view.View;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

/**
 * 设置或者修改锁屏
 */
@EActivity(R.layout.activity_setlock)
public class SetLockAcitivity extends BaseFragmentActivity implements LBNavigatorTitle.MenuLeftClick,PatternView.OnPatternListener{
	@ViewById(R.id.plLock)
	public PatternView plLock;
	@ViewById(R.id.tvMessage)
	public TextView tvMessage; 
	
	/**
	 * SHA-1 string of the first pattern; it is blank while the app waits for the first pattern.
	 */
	private String mCode;
	
	@AfterViews
	public void afterView(){
		mNavigatorTitle.setTitle(R.string.modifylock);
		mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, this);
		tvMessage.setText(R.string.setlock);
		plLock.setOnPatternListener(this);
	}

	@Override
	public void onMenuLeftClick(View v) {
		finish();
	}
	@Override
	public void onPatternStart() {
		//开始
	}

	@Override
	public void onPatternCleared() {
		//清空
	}

	@Override
	public void onPatternCellAdded(List<PatternView.Cell> pattern) {
		//添加
	}

	@Override
	public void onPatternDetected(List<PatternView.Cell> pattern) {
		String t=PatternUtils.patternToSha1String(pattern);
		// The length check comes first, so a short second attempt also discards the first pattern.
		// Example: 3 cells gives "too simple"; then 5 cells gives "draw again"; a different 5
		// cells clears it; the same 5 cells saves it.
		if(pattern.size()<4){
			tvMessage.setText(R.string.locksimple);
			mCode="";
		}else if(StringUtils.isNotBlank(mCode) && !StringUtils.equals(t, mCode)){
			mCode="";
			tvMessage.setText(R.string.locknosame);
		}else if(StringUtils.isNotBlank(mCode) && StringUtils.equals(t, mCode)){
			dataShare.lock().put(mCode);
			finish();
		}else{
			tvMessage.setText(R.string.setlockagain);
			mCode=PatternUtils.patternToSha1String(pattern);
		}
		plLock.clearPattern();
	}
}
