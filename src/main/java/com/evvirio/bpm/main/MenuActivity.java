/*
 * Builds the module fragment for the appItem extra through AppFragmentFactory, passing true as the
 * second argument. It adds that fragment to flBody once and gives it the first chance at each back
 * press. afterViews is run by MenuActivity_ after the layout is set.
 */
package com.evvirio.bpm.main;

import android.support.v4.app.Fragment;

import com.evvirio.bpm.app.AppFragmentFactory;
import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.model.AppItem;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Opens one menu module on its own screen (ObjectViewManager, app mode 0): the module fragment of
 * "appItem" from AppFragmentFactory, alone, in flBody. A type the factory does not know closes
 * the screen.
 */
@EActivity(R.layout.activity_view)
public class MenuActivity extends BaseFragmentActivity {

    @Extra("appItem")
    public AppItem appItem;

    @AfterViews
    public void afterViews() {
        // After recreation, the fragment manager has already restored the fragment in flBody, so
        // adding another here would stack a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.flBody) != null) {
            return;
        }
        BaseFragment fragment = appItem == null ? null
                : AppFragmentFactory.getInstance().createFragment(appItem, true);
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.flBody, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flBody);
        // A true return from the fragment's onBackPressed means it consumed the press; otherwise
        // the activity closes as usual.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
