package com.evvirio.bpm.react;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvirio.bpm.common.fragment.BaseFragment;
import com.evvirio.bpm.model.AppItem;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang.BooleanUtils;

/**
 * AndroidAnnotations generates a subclass that inflates this layout, binds mReactRootView and
 * injects appItem before afterViews runs.
 */
@EFragment(resName = "lb_react_activity")
public class ReactViewFragment extends BaseFragment implements DefaultHardwareBackBtnHandler {
    @ViewById(resName = "react_root_view")
    public ReactRootView mReactRootView;

    @FragmentArg("appitem")
    public AppItem appItem;

    private ReactInstanceManager mReactInstanceManager;

    @AfterViews
    public void afterViews() {
        // mNavigatorTitle comes from BaseFragment and may be null, so every use of it here is
        // guarded.
        if (mNavigatorTitle != null) {
            mNavigatorTitle.setTitle(appItem.getDescribe());
        }
        JSONObject jsonObj = (JSONObject) JSON.parse(appItem.getProperties());
        // The item's properties must be JSON object text. A missing "hideHead" value counts as
        // false, which keeps the title visible.
        boolean isHide = BooleanUtils.toBooleanDefaultIfNull(jsonObj.getBoolean("hideHead"), false);
        if (isHide && mNavigatorTitle != null) {
            mNavigatorTitle.setVisibility(View.GONE);
        } else if (mNavigatorTitle != null) {
            mNavigatorTitle.setVisibility(View.VISIBLE);
        }
        ReactBundleInfo bundleInfo = new ReactBundleInfo(appItem);
        if (bundleInfo.isDev() && bundleInfo.getDevHost() != null) {
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            SharedPreferences.Editor editor = mPreferences.edit();
            // "debug_http_host" is the preference key that React Native's developer settings read
            // for the packager address, so dev loads go to the host from the item's URL.
            editor.putString("debug_http_host", bundleInfo.getDevHost());
            editor.commit();
        }
        // In these cases the builder can load directly, and before=true marks that the fragment's
        // own onResume will resume the host.
        if (bundleInfo.isDev() || bundleInfo.getJsBundleFile() == null || bundleInfo.getJsBundleFile().startsWith("assets://")) {
            startReactView(bundleInfo, true);
        } else {
            downloadBundle(bundleInfo);
        }
    }

    private void downloadBundle(ReactBundleInfo bundleInfo) {
        new DownloadBundleTask(bundleInfo, getActivity()) {
            @Override
            protected void onPostExecute(File bundleFile) {
                // The fragment may have been detached while the download ran, and then
                // getActivity() is null, so the view is not started.
                if (ReactViewFragment.this.getActivity() == null) {
                    return;
                }
                if (bundleFile == null) {
                    ReactViewFragment.this.showError("加载bundle文件失败!");
                } else {
                    bundleInfo.setJsBundleFile(bundleFile.getAbsolutePath());
                    ReactViewFragment.this.startReactView(bundleInfo, false);
                }
            }
        }.execute();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
    }

    /**
     * before is true for an immediate start and false after a download. The initial lifecycle
     * state is RESUMED because the fragment is already on screen.
     */
    private void startReactView(ReactBundleInfo bundleInfo, boolean before) {
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(getActivity().getApplication())
                .addPackage(new MainReactPackage())
                .addPackage(new LBReactPackage())
                .setInitialLifecycleState(LifecycleState.RESUMED);
        if (bundleInfo.isDev()) {
            builder.setUseDeveloperSupport(true);
            builder.setJSMainModuleName(bundleInfo.getJsMainModuleName());
        } else {
            builder.setUseDeveloperSupport(false);
            builder.setJSBundleFile(bundleInfo.getJsBundleFile());
            // The custom exception handler is installed only for bundle-file loads. Dev mode keeps
            // React Native's developer support handling.
            builder.setNativeModuleCallExceptionHandler(new LBNativeModuleCallExceptionHandler(getActivity().getApplicationContext()));
        }
        //这里是为了自定义
        ReactPackage[] packages = LBReactFactory.getInstance().getPackages();
        // Factory-supplied packages are added after the built-in ones, and null entries are
        // skipped.
        for (int n = 0; n < packages.length; n++) {
            if (packages[n] != null)
                builder.addPackage(packages[n]);
        }
        mReactInstanceManager = builder.build();
        try {
            mReactRootView.setEventListener(new ReactRootView.ReactRootViewEventListener() {
                @Override
                public void onAttachedToReactInstance(ReactRootView rootView) {
                    // After a download, onResume may already have run while the manager was still
                    // null, so the host is resumed here once the root view attaches.
                    if (!before && mReactInstanceManager != null)
                        mReactInstanceManager.onHostResume(getActivity(), ReactViewFragment.this);
                }
            });
            Bundle launchOptions = bundleInfo.getLaunchOptions();
            mReactRootView.startReactApplication(mReactInstanceManager, bundleInfo.getModuleName(), launchOptions);
        } catch (Exception e) {
            // Any failure while mounting is shown to the user as the full stack trace text.
            StringWriter stackTrace = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTrace));
            showError(stackTrace.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(getActivity(), this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The host is destroyed before the view is unmounted and the manager torn down. Clearing
        // the field afterwards makes later callbacks skip the manager.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy();
            if (mReactRootView != null) {
                mReactRootView.unmountReactApplication();
            }
            mReactInstanceManager.destroy();
            mReactInstanceManager = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }
}
