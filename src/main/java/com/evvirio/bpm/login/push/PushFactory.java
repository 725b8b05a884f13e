/*
 * Maps a push-type string to the matching shared provider instance and returns null for any other
 * value, including null. The no-argument getPushProvider goes through getPushType, which is fixed
 * to PUSH_XIAOMI, so it always yields MiPushProvider.INSTANCE.
 */
package com.evvirio.bpm.login.push;

public class PushFactory {
    public final static String PUSH_XIAOMI = "xiaomi";
    public final static String PUSH_BAIDU = "baidu";

    private static PushFactory instance;

    private PushFactory() {
    }

    public static PushFactory getInstance() {
        if (instance == null) {
            instance = new PushFactory();
        }
        return instance;
    }

    public PushProvider getPushProvider(String pushType) {
        if (PUSH_XIAOMI.equals(pushType)) {
            return MiPushProvider.INSTANCE;
        } else if (PUSH_BAIDU.equals(pushType)) {
            return BaiduPushProvider.INSTANCE;
        }
        return null;
    }

    public PushProvider getPushProvider() {
        String pushType = getPushType();
        return getPushProvider(pushType);
    }

    public String getPushType() {
        return PUSH_XIAOMI;
    }
}
