/*
 * An activity that hosts a React Native app for the AppItem passed in the "appitem" intent extra.
 * It sets the title with a back button that finishes the activity, then makes the same dev, asset
 * and download decision as the fragment. In dev mode on API 23 and later it first asks for overlay
 * permission so React Native's error overlay can draw. The bundleInfo field keeps the launch
 * settings across that permission round trip, and onActivityResult restarts startReactView once
 * permission is granted. The menu key opens the dev options, and the lifecycle callbacks forward
 * to the manager while it exists.
 */
package com.evvirio.bpm.react;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.evvirio.bpm.app.R;
import com.evvirio.bpm.common.EventData;
import com.evvirio.bpm.common.activity.BaseFragmentActivity;
import com.evvirio.bpm.common.widget.LBNavigatorTitle;
import com.evvirio.bpm.common.widget.dialog.WrapDialogFragment;
import com.evvirio.bpm.model.AppItem;
import com.facebook.common.logging.FLog;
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

public class ReactviewActivity extends BaseFragmentActivity implements DefaultHardwareBackBtnHandler {
    private static final String REDBOX_PERMISSION_MESSAGE =
            "Overlay permissions needs to be granted in order for react native apps to run in dev mode";
    private static final String REDBOX_PERMISSION_GRANTED_MESSAGE =
            "Overlay permissions have been granted.";
    /**
     * An arbitrary request code that onActivityResult matches to recognise the return from the
     * overlay settings screen.
     */
    private final int REQUEST_OVERLAY_PERMISSION_CODE = 1111;
    public ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;

    /**
     * Holds the last settings passed to startReactView so that onActivityResult can retry after
     * the permission grant. The local variable in onCreate shadows this field.
     */
    private ReactBundleInfo bundleInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lb_react_activity);
        mReactRootView = (ReactRootView) findViewById(R.id.react_root_view);
        AppItem appItem = (AppItem) getIntent().getParcelableExtra("appitem");
        mNavigatorTitle.setTitle(appItem.getDescribe());
        mNavigatorTitle.setLeftBtnDrawable(R.drawable.back, new LBNavigatorTitle.MenuLeftClick() {
            @Override
            public void onMenuLeftClick(View rootView) {
                finish();
            }
        });
        ReactBundleInfo bundleInfo = new ReactBundleInfo(appItem);
        if (bundleInfo.isDev() && bundleInfo.getDevHost() != null) {
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseActivity().getApplicationContext());
            SharedPreferences.Editor editor = mPreferences.edit();
            // Points React Native's developer settings at the dev host parsed from the item's URL,
            // as the fragment does.
            editor.putString("debug_http_host", bundleInfo.getDevHost());
            editor.commit();
        }
        if (bundleInfo.isDev() || bundleInfo.getJsBundleFile() == null || bundleInfo.getJsBundleFile().startsWith("assets://")) {
            startReactView(bundleInfo, true);
        } else {
            downloadBundle(bundleInfo);
        }
    }

    private void startReactView(ReactBundleInfo bundleInfo, boolean before) {
        // bundleInfo is stored before the permission check so that a retry from onActivityResult
        // has something to start.
        if (bundleInfo == null) return;
        this.bundleInfo = bundleInfo;
        boolean needsOverlayPermission = false;
        // Only dev mode needs the overlay. Below API 23 the permission is granted at install, so
        // there is nothing to request.
        if (bundleInfo.isDev() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Get permission to show redbox in dev builds.
            if (!Settings.canDrawOverlays(this)) {
                // The manager is not built in this case. If the user declines, nothing starts,
                // because onActivityResult retries only when the permission is granted.
                needsOverlayPermission = true;
                Intent serviceIntent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                FLog.w("ReactNative", REDBOX_PERMISSION_MESSAGE);
                Toast.makeText(this, REDBOX_PERMISSION_MESSAGE, Toast.LENGTH_LONG).show();
                startActivityForResult(serviceIntent, REQUEST_OVERLAY_PERMISSION_CODE);
            }
        }
        if (!needsOverlayPermission) {
            ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                    .setApplication(getBaseActivity().getApplication())
                    .addPackage(new MainReactPackage())
                    .addPackage(new LBReactPackage())
                    .setInitialLifecycleState(LifecycleState.BEFORE_RESUME);
            if (bundleInfo.isDev()) {
                builder.setUseDeveloperSupport(true);
                builder.setJSMainModuleName(bundleInfo.getJsMainModuleName());
            } else {
                builder.setUseDeveloperSupport(false);
                builder.setJSBundleFile(bundleInfo.getJsBundleFile());
                builder.setNativeModuleCallExceptionHandler(new LBNativeModuleCallExceptionHandler(this));
            }
            //这里是为了自定义
            ReactPackage[] packages = LBReactFactory.getInstance().getPackages();
            for (int n = 0; n < packages.length; n++) {
                if (packages[n] != null)
                    builder.addPackage(packages[n]);
            }
            mReactInstanceManager = builder.build();
            try {
                mReactRootView.setEventListener(new ReactRootView.ReactRootViewEventListener() {
                    @Override
                    public void onAttachedToReactInstance(ReactRootView rootView) {
                        // After a download, onResume has already passed while the manager was
                        // null, so the host is resumed when the root view attaches.
                        if (!before && mReactInstanceManager != null)
                            mReactInstanceManager.onHostResume(ReactviewActivity.this, ReactviewActivity.this);
                    }
                });
                Bundle launchOptions = bundleInfo.getLaunchOptions();
                mReactRootView.startReactApplication(mReactInstanceManager, bundleInfo.getModuleName(), launchOptions);
            } catch (Exception e) {
                StringWriter stackTrace = new StringWriter();
                e.printStackTrace(new PrintWriter(stackTrace));
                showError(stackTrace.toString());
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens React Native's dev options menu, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The React application is unmounted from the view before the manager is destroyed.
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
            mReactInstanceManager.destroy();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Called by React Native when JavaScript does not handle back, so the activity's normal
        // back behaviour applies.
        super.onBackPressed();
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful retry, the new manager also receives this same result through the
        // forwarding below.
        if (requestCode == REQUEST_OVERLAY_PERMISSION_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                startReactView(bundleInfo, true);
                Toast.makeText(this, REDBOX_PERMISSION_GRANTED_MESSAGE, Toast.LENGTH_LONG).show();
            }
        }
        // Results for other requests reach React native modules only once a manager exists.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private void downloadBundle(ReactBundleInfo bundleInfo) {
        new DownloadBundleTask(bundleInfo, this) {
            @Override
            protected void onPostExecute(File bundleFile) {
                // A null file means the download failed. The view is then never started, and an
                // error is shown instead.
                if (bundleFile == null) {
                    ReactviewActivity.this.showError("加载bundle文件失败!");
                } else {
                    bundleInfo.setJsBundleFile(bundleFile.getAbsolutePath());
                    ReactviewActivity.this.startReactView(bundleInfo, false);
                }
            }
        }.execute();
    }

    @Override
    public void onEventMainThread(EventData eventData) {
        super.onEventMainThread(eventData);
        // A "network_error" event dismisses any loading dialog that is still shown.
        if (eventData.getOp().equals("network_error")) {
            getBaseActivity().dismissDialogFragment(WrapDialogFragment.LOADING);
        }
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }
}
