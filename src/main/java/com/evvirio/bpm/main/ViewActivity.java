/*
 * Picks and builds one fragment according to the type extra and adds it to flBody unless one is
 * already there. If nothing could be built, the screen finishes. afterViews is run by
 * ViewActivity_ once the layout is set, and activity results and back presses are then forwarded
 * to the fragment.
 */
package com.evvirio.bpm.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evvirio.bpm.app.AppFragmentFactory;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.model.AppItem;
import com.evvirio.bpm.model.AppItemType;
import com.evvirio.bpm.object.fragment.ObjectFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * The generic screen that hosts one module fragment in flBody. Extra "type" 0 builds the module of
 * "appitem" through AppFragmentFactory ("isAlone" defaults to true); 1 instantiates the fragment
 * class named in "className" with all the intent's extras as its arguments; 2 opens an object
 * list (ObjectFragment_) from the "title", "objectName" and "url" extras. What the fragment sets as
 * the activity's result goes back to the caller.
 */
@EActivity(R.layout.activity_view)
public class ViewActivity extends BaseFragmentActivity {

    @Extra("type")
    public int type;

    @Extra("className")
    public String className;

    @Extra("appitem")
    public AppItem appItem;

    /**
     * Stays true unless the intent carries isAlone, because the injector only overwrites fields
     * whose key is present.
     */
    @Extra("isAlone")
    public boolean isAlone = true;

    @AfterViews
    public void afterViews() {
        if (getSupportFragmentManager().findFragmentById(R.id.flBody) != null) {
            return;
        }
        // With no extras, an empty Bundle keeps the getString calls of type 2 from failing; they
        // then return null.
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Fragment fragment = null;
        // type is 0 when the extra is absent. Any value other than 0, 1 or 2 leaves fragment null
        // and closes the screen.
        if (type == 0) {
            if (appItem != null) {
                fragment = AppFragmentFactory.getInstance().createFragment(appItem, isAlone);
            }
        } else if (type == 1) {
            // For type 1 the fragment's arguments hold every extra, including type and className.
            fragment = Fragment.instantiate(this, className, args);
        } else if (type == 2) {
            // ObjectFragment reads its row height from an AppItem, so one is made from the extras.
            AppItem item = new AppItem();
            item.setType(AppItemType.Object.name());
            item.setDescribe(args.getString("title"));
            item.setObjectName(args.getString("objectName"));
            item.setUrl(args.getString("url"));
            args.putParcelable("appitem", item);
            fragment = ObjectFragment_.builder().build();
            fragment.setArguments(args);
        }
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.flBody, fragment).commit();
    }

    /**
     * Results of activities this screen started for its fragment (not through the fragment
     * itself, which FragmentActivity already routes) go to the fragment shown in flBody.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests started by a fragment carry the fragment's index in the upper 16 bits. A code
        // such as 0x10005 is skipped here, while a plain 5 is passed on.
        if ((requestCode & 0xffff0000) == 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flBody);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flBody);
        // A true return from the fragment's onBackPressed consumes the press; false lets the
        // activity close.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
