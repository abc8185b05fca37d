// Stand-in for Tencent GDT's unified interstitial: a load answers received, a show opens and
// exposes it, a close closes it; all on the main looper.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class UnifiedInterstitialAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;
    private boolean open;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    /**
     * Always succeeds here and never calls onNoAD.
     */
    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onADReceive();
                listener.onVideoCached();
            }
        });
    }

    public void show(Activity activity) {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                open = true;
                listener.onADOpened();
                listener.onADExposure();
            }
        });
    }

    /**
     * Here the same as show, with no popup window.
     */
    public void showAsPopupWindow() {
        show(null);
    }

    public void close() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (open) {
                    open = false;
                    listener.onADClosed();
                }
            }
        });
    }

    public void destroy() {
        loaded = false;
    }

    public int getECPM() {
        return -1;
    }

    public String getECPMLevel() {
        return "";
    }

    public Map<String, String> getExt() {
        return new HashMap<String, String>();
    }
}
