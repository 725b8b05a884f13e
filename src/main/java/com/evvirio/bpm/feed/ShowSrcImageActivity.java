/*
 * Shows a feed image at full size with zoom, with the small version as a placeholder while the
 * large one downloads. Both URLs are the server address joined to the relative paths passed as
 * extras. Download progress reaches onResponseProgress through a listener registered on the shared
 * ImageConfig and drives a circular percentage. That listener is cleared when loading ends or when
 * the screen is destroyed, whichever comes first.
 */
package com.evvirio.bpm.feed;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.ImageConfig;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.http.ProgressResponseListener;
import com.evvirio.bpm.helper.AppSession;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.github.lzyzsd.circleprogress.CircleProgress;

import javax.annotation.Nullable;

import me.relex.photodraweeview.PhotoDraweeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_showsrcimage)
public class ShowSrcImageActivity extends BaseFragmentActivity implements ProgressResponseListener {

    @ViewById(resName = "ivSrc")
    public SimpleDraweeView ivSrc;
    @ViewById(resName = "pvPhoto")
    public PhotoDraweeView pvPhoto;
    @ViewById(resName = "cpProgress")
    public CircleProgress cpProgress;
    @Extra("smallImageUrl")
    public String smallImage;
    @Extra("bigImageUrl")
    public String bigImage;
    private String mAppUrl;

    @AfterViews
    public void afterViews() {
        mNavigatorTitle.setBackgroundResource(android.R.color.transparent);
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back);
        mAppUrl = AppSession.getInstance().getServerUrl();
        // The listener is held by the shared ImageConfig, so loadingFinish and onDestroy must
        // clear it to stop updates reaching this screen.
        ImageConfig.getInitalize().setProgressResponseListener(this);
        ivSrc.setImageURI(Uri.parse(mAppUrl + smallImage));
        pvPhoto.setImageURI(Uri.parse(mAppUrl + bigImage));
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        // The new controller takes over from the view's current one and adds the load callbacks;
        // it replaces the plain request that setImageURI made for the same URL.
        controller.setUri(mAppUrl + bigImage)
                .setOldController(pvPhoto.getController());
        controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                // Views are changed inside runOnUiThread so the work runs on the main thread
                // whatever thread calls back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure only the progress ring goes away; the small image stays
                        // visible.
                        loadingFinish();
                    }
                });
            }

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The placeholder is hidden only once the large image is in place.
                        ivSrc.setVisibility(View.GONE);
                        loadingFinish();
                    }
                });
            }
        });
        DraweeController draweeController = controller.build();
        pvPhoto.setController(draweeController);
    }

    private void loadingFinish() {
        ImageConfig.getInitalize().clearProgressResponseListener();
        cpProgress.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        ImageConfig.getInitalize().clearProgressResponseListener();
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(EventData event) {

    }

    @Click(resName = "ibLeft")
    public void clickOpenMenu() {
        finish();
    }

    @Override
    public void onResponseProgress(long bytesWritten, long contentLength, boolean done) {
        // Percentage of bytes received, e.g. 512 of 2048 bytes gives 25.
        cpProgress.setProgress((int) (bytesWritten * 100.0 / contentLength));
    }
}
