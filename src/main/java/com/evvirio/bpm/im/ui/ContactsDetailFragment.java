/*
 * Shows one contact's card: a header image and name taken from userInfo, a list of ContactInfo
 * rows from userInfoList, and buttons to go back, share, save to the phone, chat and add a friend.
 * afterViews drives the setup. bindList fills the list and picks the action string the friend
 * server calls take. imSend then scans the rows for an IM id, company, phones and email; when the
 * card belongs to another user on a session where isThirdTM holds, it shows chat, asks the server
 * whether the two are friends and wires the chat and add-friend buttons. An "IM_ADD" event sends
 * the add-friend request, and saving a card passes through the WRITE_CONTACTS check before the
 * system's new-contact screen opens prefilled. Pending server requests sit in mSubscriptions until
 * the view is destroyed.
 */
package com.evvirio.bpm.im.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.Component;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.EventHelper;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.common.rxjava.BaseNetObserver;
import com.evvirio.bpm.common.utils.ImageUtils;
import com.evvirio.bpm.custom.rxtools.RxPermissionTool;
import com.evvirio.bpm.helper.AppSession;
import com.evvirio.bpm.im.adapter.ImContactAdapter;
import com.evvirio.bpm.im.server.ImServer;
import com.evvirio.bpm.im.utils.ImUtils;
import com.evvirio.bpm.main.ViewActivity_;
import com.evvirio.bpm.model.RetModel;
import com.evvirio.bpm.model.mould.ContactInfo;
import com.evvirio.bpm.smack.ui.SmackChatActivity_;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.StringUtils;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@EFragment(R.layout.bpm_contact_detail)
public class ContactsDetailFragment extends BaseFragment {

    @ViewById(R.id.ivHeader)
    public SimpleDraweeView ivHeader;         // 头像
    @ViewById(R.id.tvUser)
    public TextView tvUser;                   // 用户名
    @ViewById(R.id.recyclerview)
    public RecyclerView recyclerview;
    @ViewById(R.id.btnBack)
    public ImageView btnBack;                 // 返回
    @ViewById(R.id.chatting)
    public Button chatting;                   // 聊天
    @ViewById(R.id.saveCard)
    public Button saveCard;                   // 保存到手机
    @ViewById(R.id.share)
    public Button share;                      // 分享名片
    @ViewById(R.id.addFriend)
    public Button addFriend;                  // 添加好友


    /**
     * When true, the back button pops this fragment and stays in the activity; when false, it
     * finishes the activity.
     */
    @FragmentArg("previous")
    public boolean previous;

    /**
     * Contact being shown; its id is compared with the signed-in user's uid to detect one's own
     * card, and afterViews reads it without a null check.
     */
    @FragmentArg("userInfo")
    public Component userInfo;

    /**
     * Rows shown in the list and scanned by imSend; iterated without a null check, so a list must
     * be supplied.
     */
    @FragmentArg("userInfoList")
    public ArrayList<ContactInfo> userInfoList;
    /**
     * Taken from the row named "IMUID" in imSend; stays null when there is no such row.
     */
    private String imId = null;               // IM id
    /**
     * Receives non-empty dial rows flagged isNote, while mLandline receives unflagged ones; Tel
     * starts as an empty string and mLandline as null.
     */
    private String Tel = "";
    private String mCompany = "";                  //单位
    private String mLandline;                      //座机
    private String email;                          //邮件
    /**
     * Read once when the instance is constructed, so a later change of IM type is not seen by this
     * fragment.
     */
    private String imType = ImUtils.imType();
    /**
     * Set by bindList, which runs before imSend, so the friend check and the add-friend click both
     * receive it.
     */
    private String action = null;
    /** The friend check and add requests, cancelled when the view goes. */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    @AfterViews
    public void afterViews() {
        // saveCard still checks WRITE_CONTACTS itself in requestContactPermission before opening
        // the contact screen.
        RxPermissionTool.with(getActivity()).addPermission(Manifest.permission.WRITE_CONTACTS).initPermission();
        // bindList must run before imSend because it sets action, which imSend passes to the
        // friend check.
        bindList();
        imSend();
        tvUser.setText(userInfo.getGeneralName());
        ImageConfig.getInitalize().setImageWithErrorImage(ivHeader, ImageUtils.getPictureUrl(userInfo.getGeneralUrl()), R.drawable.unknown);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping returns to the fragment below in the same activity and posts
                // "shownavtab" for listeners; otherwise the whole activity closes.
                if (previous) {
                    getFragmentManager().popBackStack();
                    EventHelper.post(new EventData("shownavtab"));
                } else {
                    getActivity().finish();
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ViewActivity_ to host the fragment named in "className", passing the
                // contact under "key" and its rows under "params" inside the "items" bundle.
                Intent intent = new Intent();
                intent.setClass(getContext(), ViewActivity_.class);
                intent.putExtra("type", 1);
                Bundle bundle = new Bundle();
                bundle.putParcelable("key", userInfo);
                bundle.putParcelableArrayList("params", userInfoList);
                intent.putExtra("className", "com.evvirio.bpm.im.ui.QRCodeShareFragment_");
                intent.putExtra("items", bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        saveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestContactPermission();
            }
        });

    }

    @Override
    public void onEventMainThread(EventData event) {
        super.onEventMainThread(event);
        String op = event.getOp();
        // Only these two ops are handled here; getOp is dereferenced directly, so an event with a
        // null op throws.
        if (op.equals("IM_ADD")) {
            this.addWhichIm(event);
        } else if (op.equals("addfeed_fail")) {
            showWarning(getString(R.string.isFriend));
        }
    }

    private void addWhichIm(EventData event) {
        // Adding oneself is refused with a warning before any request is made.
        if(this.userInfo.getId().equals(AppSession.getInstance().getUser().getUid())){
            showWarning(getString(R.string.isSelf));
        } else {
            // Any other IM type sends no request and shows nothing.
            if ("RONG".equals(this.imType) || "XMPP".equals(this.imType)) {
                String action;
                if ("RONG".equals(this.imType)) {
                    action = "loadRong";
                } else {
                    action = "loadXMPP";
                }

                // Runs the request on a new thread and delivers callbacks on the main thread so
                // they may touch views; it is kept in mSubscriptions so onDestroyView can cancel
                // it.
                mSubscriptions.add(ImServer.getInstance().addFriend(this.userInfo.getId(), action)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseNetObserver<RetModel>() {
                        @Override
                        public void onCompleted() {
                            // Replaces the add-friend button's top drawable with the friend icon;
                            // the other three sides are set to none.
                            Drawable nav_up;
                            Resources res = getResources();
                            nav_up = res.getDrawable(R.drawable.svg_friend_famous_white);
                            addFriend.setCompoundDrawablesWithIntrinsicBounds(null, nav_up, null, null);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onNext(RetModel retModel) {
                            showMessage(getString(R.string.addFriendSuccess));
                            // Flags the current IM session for refresh after a successful add.
                            AppSession.getInstance().getCurrentIm().setRefresh(true);
                        }
                    }));
            }
        }
    }

    private void bindList() {
        ArrayList<ContactInfo> strs = userInfoList;
        ImContactAdapter card = new ImContactAdapter(getContext(), userInfoList);
        // Nested scrolling is disabled so the list scrolls with its parent instead of separately.
        recyclerview.setNestedScrollingEnabled(false);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerview.setAdapter(card);
        card.updateData(userInfoList, true);
        // Any type other than "RONG" falls back to "loadXMPP", so action is never null after this.
        if ("RONG".equals(this.imType)){
            action = "loadRong";
        }else{
            action = "loadXMPP";
        }
    }

    private void imSend(){
        // Counts row positions; only the row at index 1, the second row, can supply the company.
        int dataindex = 0;
        for (ContactInfo info : userInfoList) {
            if ("IMUID".equals(info.getName())) {
                // If several rows are named "IMUID", the last one wins.
                imId = info.getValue();
            }
            boolean isDial = info.isDial();
            boolean isNote = info.isNote();
            boolean isEMail = info.isEMail();
            // For example, with rows [name, "Sales dept", mobile], mCompany becomes "Sales dept";
            // if the second row were a phone or email row, mCompany would stay empty.
            if (dataindex == 1 && !isDial && !isEMail){
                mCompany = info.getValue();
            }
            if (isDial) {
                String phoneNum = info.getValue();
                if (StringUtils.isNotEmpty(phoneNum)) {
                    // Empty numbers are skipped so they never clear a value; among non-empty ones,
                    // later rows overwrite earlier ones of the same kind.
                    if (!isNote) {
                        mLandline = phoneNum;
                    } else {
                        Tel = phoneNum;
                    }
                }
            } else if(isEMail){
                // Email rows are copied even when empty, overwriting any earlier email.
                String mEmail = info.getValue();
                email = mEmail;
            }
            dataindex++;
        }
        //私聊
        if(!this.userInfo.getId().equals(AppSession.getInstance().getUser().getUid())) {
            // The chat and add-friend buttons are wired only for someone else's card on a session
            // where isThirdTM holds; otherwise they keep no click listeners.
            if (AppSession.getInstance().getCurrentIm().isThirdTM()) {
                if (imId != null || "RONG".equals(this.imType) || "XMPP".equals(this.imType)) {
                    chatting.setVisibility(View.VISIBLE);
                        // In RxJava, onCompleted does not follow onError, so a failed friend check
                        // leaves addFriend hidden unless the layout shows it.
                        mSubscriptions.add(ImServer.getInstance().rxIsFriend(this.userInfo.getId(), action)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseNetObserver<RetModel>() {
                                @Override
                                public void onCompleted() {
                                    addFriend.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                }

                                @Override
                                public void onNext(RetModel retModel) {
                                    if (retModel.isSuccess()) {
                                        // Reads data.isFriend from the response; the friend icon
                                        // is set only for a successful reply whose value is true.
                                        boolean isFriend = retModel.getResponse().getJSONObject("data").getBoolean("isFriend");
                                        if (isFriend) {
                                            Drawable nav_up;
                                            Resources res = getResources();
                                            nav_up = res.getDrawable(R.drawable.svg_friend_famous_white);
                                            addFriend.setCompoundDrawablesWithIntrinsicBounds(null, nav_up, null, null);
                                        }
                                    }
                                }
                            }));
                            chatting.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only the "XMPP" type opens a chat; for any other type the
                                    // click does nothing.
                                    if (!"RONG".equals(imType) && "XMPP".equals(imType)) {
                                        XMPPTCPConnection mConnection = AppSession.getInstance().getXmppConnect().getConnection();
                                        // Without a live connection, it posts "XMPPReConnect"
                                        // instead of opening the chat, so the user has to tap
                                        // again after reconnecting.
                                        if (mConnection != null && mConnection.isConnected()) {
                                            //跳转聊天界面
                                            Intent intent = new Intent();
                                            intent.setClass(getActivity(), SmackChatActivity_.class);
                                            intent.putExtra("UID", userInfo.getId());
                                            intent.putExtra("username", userInfo.getGeneralName());
                                            intent.putExtra("userid", userInfo.getGeneralKey());
                                            intent.putExtra("type", "imUser");
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } else {
                                            EventHelper.post(new EventData("XMPPReConnect"));
                                        }
                                    }
                                }
                            });

                            addFriend.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // For any other IM type the click does nothing.
                                    if ("RONG".equals(imType) || "XMPP".equals(imType)) {
                                        ImServer.getInstance().isFriend(userInfo.getId(), action);
                                    }
                                }
                            });
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels pending friend requests before the base class tears down the view, so their
        // callbacks do not run against views that are gone.
        mSubscriptions.clear();
        super.onDestroyView();
    }

    //打开系统新建联系人界面并预填信息
    private void toContacts(String name, String phoneNumber, String landline,String mEmail, String COMPANY) {
        // Builds an insert intent on the contacts provider; the extras prefill the new-contact
        // form, with the third phone and job title sent empty.
        Intent it = new Intent(Intent.ACTION_INSERT,
                Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
        it.setType("vnd.android.cursor.dir/person");
        it.putExtra("name", name);
        it.putExtra("company", COMPANY);
        it.putExtra("email", mEmail);
        it.putExtra("phone", phoneNumber);
        it.putExtra("secondary_phone", landline);
        it.putExtra("tertiary_phone", "");
        it.putExtra("job_title", "");
        startActivity(it);
    }

    private void requestContactPermission(){
        // With the permission already granted, goes straight to the contact screen; otherwise it
        // requests it with code 0, the code handleGrantResults checks.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_CONTACTS},0);
        }else {
            toContacts(userInfo.getGeneralName(), Tel, mLandline, email, mCompany);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleGrantResults(requestCode,grantResults);
    }

    private void handleGrantResults(int requestCode,int[] grantResults){
        // Results for any request code other than 0 are ignored here.
        if (requestCode == 0 ){
            // an empty result means the permission request was cancelled
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                toContacts(userInfo.getGeneralName(), Tel, mLandline, email, mCompany);
            }else {
                // A denied request shows the fail toast instead of opening the contact screen.
                Toast.makeText(getActivity(),getResources().getString(R.string.fail),Toast.LENGTH_SHORT).show();
            }
        }
    }

}
