// Stand-in for Pangle's SDK entry: init, then getAdManager().createAdNative(context).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager adManager;

    /**
     * The config is ignored here; the SDK sets itself up with its app id.
     */
    public static void init(Context context, TTAdConfig config) {
        adManager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
