/*
 * Lists four colour themes and checks the one that is stored. Picking a different theme saves its
 * style resource, sets the themeChange flag and returns to a fresh ConfigAcitivity. That activity
 * restarts the main screen when the user leaves it. Picking the red theme also sets CCSwitch to
 * false.
 */
package com.evvirio.bpm.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.model.ThemeData;
import com.evvirio.bpm.setting.adapter.ThemeAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 切换皮肤
 */
@EActivity(R.layout.activity_themelist)
public class ThemeAcitivity extends BaseFragmentActivity implements LBNavigatorTitle.MenuLeftClick ,AdapterView.OnItemClickListener{
	@ViewById(R.id.lvList)
	public ListView lvList;
	private ArrayList<ThemeData> mTheme;

	@AfterViews
	public void afterView(){
		themeData();
		mNavigatorTitle.setTitle(R.string.changetheme);
		mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, this);
		lvList.setChoiceMode( ListView.CHOICE_MODE_SINGLE);
		lvList.setAdapter(new ThemeAdapter(this,mTheme));
		setSelect();
		lvList.setOnItemClickListener(this);
	}


	
	@Override
	public void onMenuLeftClick(View v) {
		finish();
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Reads the theme from the row view's tag rather than from position. Picking the theme
		// that is already stored does nothing.
		ThemeData data=(ThemeData) view.getTag();
		if(data.getRes()!=dataShare.theme().get()){
			if (data.getRes()==R.style.red_theme){
				dataShare.CCSwitch().put(false);
			}
			dataShare.theme().put(data.getRes());
			dataShare.themeChange().put(true);
			finish();
			// CLEAR_TOP brings back the settings activity with what is above it cleared, so its
			// back handling can apply the theme change.
			ConfigAcitivity_.intent(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();

		}
    }

	private void themeData(){
		mTheme = new ArrayList<ThemeData>();
		mTheme.add(new ThemeData(R.style.blue_theme, "蓝色主题"));
		mTheme.add(new ThemeData(R.style.orange_theme, "橙色主题"));
		mTheme.add(new ThemeData(R.style.red_theme, "红色主题"));
		mTheme.add(new ThemeData(R.style.green_theme, "绿色主题"));
	}
	
	/**
	 * Checks the row whose style matches the stored theme. If none matches, ix stays 0 and the
	 * first row, the blue theme, is checked.
	 */
	private void setSelect(){
		int res=dataShare.theme().get();
		int count=mTheme.size();
		int ix=0;
		for(int i=0;i<count;i++){
			ThemeData data=mTheme.get(i);
			if(data.getRes()==res){
				ix=i;
				break;
			}
		}
		lvList.setItemChecked(ix, true);
	}
}
