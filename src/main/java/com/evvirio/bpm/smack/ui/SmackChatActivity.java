package com.evvirio.bpm.smack.ui;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * The XMPP chat screen with one user (type "imUser") or a group (type "imGroup"), opened with the
 * peer's UID, name and user id. The conversation itself comes with the chat part of the app.
 */
@EActivity(R.layout.activity_smack_chat)
public class SmackChatActivity extends BaseFragmentActivity {

    @Extra("UID")
    public String uid;

    @Extra("username")
    public String username;

    @Extra("userid")
    public String userid;

    @Extra("type")
    public String type;

    @AfterViews
    public void afterViews() {
        if (mNavigatorTitle != null) {
            mNavigatorTitle.setTitle(username);
        }
    }
}
