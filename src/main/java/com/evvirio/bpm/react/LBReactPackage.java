/*
 * Creates new module and view manager instances each time React Native asks the package for them.
 * Every module that takes a context is given the application context that is passed in.
 */
package com.evvirio.bpm.react;

import com.evvirio.bpm.react.module.AlertModule;
import com.evvirio.bpm.react.module.LBProgressHUD;
import com.evvirio.bpm.react.module.LBReactDialogModule;
import com.evvirio.bpm.react.module.LBReactThemeModule;
import com.evvirio.bpm.react.network.LBReactNetworkModule;
import com.evvirio.bpm.react.view.SegmentedControlViewManager;
import com.evvirio.soft.react.calendarslide.RNCalendarViewPageManager;
import com.evvirio.soft.react.coordinatorswipe.RNSwipeUpManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's native modules and views for React Native screens. Added after MainReactPackage:
 * LBReactNetworkModule takes over "Networking" (it may override), and BPMWebViewManager, added
 * later than the core web view manager of the same name "RCTWebView", is the one used. The
 * provider-based modules (LBReactModule, LBRCTDialogModule, ProgressHUDModule) need an
 * LBReactProvider and are not registered here.
 */
public class LBReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new list and new instances on every call, so no module instance is shared between
        // React instances.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new LBReactDialogModule(reactContext));
        modules.add(new LBProgressHUD(reactContext));
        modules.add(new AlertModule(reactContext));
        modules.add(new LBReactThemeModule(reactContext));
        // This is the only module here built without the context.
        modules.add(new LBConstantsModule());
        // Registered under the name "Networking" because it takes that name over from the core
        // module.
        modules.add(new LBReactNetworkModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new SegmentedControlViewManager());
        managers.add(new RNCalendarViewPageManager());
        managers.add(new RNSwipeUpManager());
        // BPMWebViewManager is added last among the managers here; its reason for being used is
        // given in the class comment.
        managers.add(new BPMWebViewManager());
        return managers;
    }
}
