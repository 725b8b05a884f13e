package com.evvirio.bpm.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.fragment.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * The generic screen that hosts one module fragment. Extra "type" 1 names the fragment's class in
 * "className"; the fragment gets all the intent's extras as its arguments, and what it sets as
 * the activity's result goes back to the caller.
 */
@EActivity(R.layout.activity_view)
public class ViewActivity extends BaseFragmentActivity {

    @Extra("type")
    public int type;

    @Extra("className")
    public String className;

    @AfterViews
    public void afterViews() {
        if (getSupportFragmentManager().findFragmentById(R.id.flContent) != null) {
            return;
        }
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Fragment fragment = null;
        if (type == 1) {
            fragment = Fragment.instantiate(this, className, args);
        }
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.flContent, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flContent);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
