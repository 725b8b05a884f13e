/*
 * Publishes session values to React Native as read-only constants of the module named
 * "LBConstants". getConstants reads the server URL and the current user's uid, id and name from
 * AppSession at the moment it runs, plus a fixed version string. A user must therefore be set in
 * the session before this is called.
 */
package com.evvirio.bpm.react;

import com.evvirio.bpm.helper.AppSession;
import com.facebook.react.bridge.BaseJavaModule;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * 平台属性封装类，RN可直接通过NativeModules读取
 */
public class LBConstantsModule extends BaseJavaModule {

    @Override
    public String getName() {
        return "LBConstants";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put("SERVER_URL", AppSession.getInstance().getServerUrl());
        constants.put("UID", AppSession.getInstance().getUser().getUid());
        constants.put("USERID", AppSession.getInstance().getUser().getUserId());
        constants.put("USERNAME", AppSession.getInstance().getUser().getUserName());
        // The version is a literal here, not the value AppSession reports in request headers.
        constants.put("VERSION", "2.0.1");
        return constants;
    }

}
