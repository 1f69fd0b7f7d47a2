// Stand-in for Umeng's analytics SDK (an analytics service, not rebuilt): keeps what it is given,
// logs it while logging is on, and sends nothing anywhere.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {
    private static final String TAG = "UMConfigure";
    private static boolean logEnabled;
    private static String appKey;
    private static String channel;

    private UMConfigure() {}

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        if (logEnabled) {
            Log.d(TAG, "preInit appKey=" + appKey + " channel=" + channel);
        }
    }
}
