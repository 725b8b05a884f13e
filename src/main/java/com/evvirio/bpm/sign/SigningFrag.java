/*
 * Drives the daily check-in screen. When its views are ready, it shows the user name and today's
 * date and asks SigningServer for today's check-in records. The records come back later as an
 * "…sign.singingInit" event, which fills the RecyclerView. The sign button opens
 * SigningMapActivity for a result, and a confirmed result replaces the body container with
 * SigningCameraFragment_, passing the location bundle along. Tapping the count label opens
 * ViewActivity_, which hosts the day-count fragment for today.
 */
package com.evvirio.bpm.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextClock;
import android.widget.TextView;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.utils.CLJUtils;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.constants.C;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.sign.adapter.SigningAdapter;
import com.evvirio.bpm.sign.fragment.SigningCameraFragment_;
import com.evvirio.bpm.sign.model.SigningDatil;
import com.evvirio.bpm.sign.server.SigningServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;

@EFragment(R.layout.bpm_signing)
public class SigningFrag extends BaseFragment implements LBNavigatorTitle.MenuLeftClick {

    @ViewById(R.id.tx_date)
    public TextView tx_date;
    @ViewById(R.id.tx_user)
    public TextView tx_user;
    @ViewById(R.id.tx_count)
    public TextView tx_count;
    @ViewById(R.id.tx_Clock)
    public TextClock tx_Clock;
    @ViewById(R.id.sign_img_btn)
    public ImageButton sign_img_btn;
    @ViewById(R.id.recyclerview)
    public RecyclerView mRecyclerView;

    /**
     * The list from the latest init event, which is the adapter's data. It is replaced as a whole
     * on each event.
     */
    private ArrayList<SigningDatil> signingDate;
    private SigningAdapter recycleAdapter;
    private SigningDatil signingDatil;

    /**
     * Runs once the annotated views are bound. initRecycleView only sends the request, so the list
     * stays empty until onEventMainThread receives the reply.
     */
    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setTitle("签到");
        tx_user.setText(AppSession.getInstance().getUser().getUserName());
        initRecycleView();
        sign_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SigningMapActivity.class);
                // The same request code is checked in onActivityResult, so only this launch leads
                // on to the camera step.
                startActivityForResult(intent,C.flag.MAP_LOCATION);
            }
        });
        ClickCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean resultOk = (resultCode == Activity.RESULT_OK);
        boolean fromSignMap = (requestCode == C.flag.MAP_LOCATION);
        // Only a confirmed pick from SigningMapActivity opens the camera step. The result code -1
        // is Activity.RESULT_OK, and C.flag.MAP_LOCATION is the request code sent from the sign button. A back
        // press there returns RESULT_CANCELED, so nothing happens then.
        if(resultOk&fromSignMap){
            // The "key" bundle is the one built in SigningMapActivity.poisConfirm, with addrName,
            // isGps, lat, lon and isRange. It is forwarded unchanged to the camera fragment.
            // Adding to the back stack lets Back return to this list.
            Bundle bundle = data.getBundleExtra("key");
            BaseFragment tf = SigningCameraFragment_.builder().arg("backpress", true).arg("key",bundle).build();
            getFragmentManager().beginTransaction().replace(R.id.flBody, tf).addToBackStack(null).commit();
        }
    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        // Events for other ops are left to BaseFragment. A non-empty "message" is shown as a
        // warning, but the list is still bound.
        if (event.getOp().equals("com.evvirio.bpm.app.sign.singingInit")) {
            signingDatil = new SigningDatil();
            signingDate = (ArrayList<SigningDatil>) event.get("signDates");
            String msg = (String) event.get("message");
            if(StringUtils.isNotEmpty(msg)){
                showWarning(msg);
            }
            // An empty day gets one placeholder row with a fixed time text and a blank address, so
            // the list never shows zero rows.
            if(signingDate.isEmpty()){
                signingDatil.setSigningTime("新的一天");
                signingDatil.setAddrName("");
                signingDate.add(signingDatil);
            }
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
            // A new adapter and layout manager are set on every init event, so any earlier rows
            // are dropped rather than merged.
            mRecyclerView.setAdapter(recycleAdapter = new SigningAdapter(mRecyclerView.getContext(), signingDate ,R.layout.bpm_signing_item_main));
            recycleAdapter.notifyDataSetChanged();
        }
    }


    //签到统计点击事件
    public void ClickCount(){
        tx_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date is taken at click time in yyyy-MM-dd form. ViewActivity_ reads
                // "className" to choose the fragment it hosts.
                Date date = new Date();
                String sf = "yyyy-MM-dd";
                SimpleDateFormat sf1 = new SimpleDateFormat(sf);
                String mDaySelec = sf1.format(date);
                Intent intent = new Intent();
                intent.setClass(getContext(),ViewActivity_.class);
                intent.putExtra("type",1);
                intent.putExtra("date", mDaySelec);
                intent.putExtra("className","com.evvirio.bpm.sign.fragment.SigningDateCountFragment_");
                // The context here is the fragment's own, and NEW_TASK is added to the launch.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*
     * 初始化签到详情
     * */
    public  void initRecycleView(){

        Date date = new Date();
        String format = "yyyy-MM-dd";
        SimpleDateFormat sf = new SimpleDateFormat(format);
        String nowDate = sf.format(date);
        // The displayed date adds a weekday suffix from CLJUtils.getWeek after the yyyy-MM-dd
        // text.
        String tx_date_str = nowDate + "  星期" + CLJUtils.getWeek(date);
        tx_date.setText(tx_date_str);
        // The server call gets the dash-free form, so yyyy-MM-dd becomes yyyyMMdd.
        nowDate = nowDate.replaceAll("-", "");
        SigningServer.getInstance().singingInit(nowDate);
    }
}
