// Stand-in for Tencent GDT's unified banner: a blank view; a load answers received and exposed on
// the main looper.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class UnifiedBannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * Ignored, so the banner never refreshes.
     */
    public void setRefresh(int seconds) {
    }

    /**
     * Always succeeds here and never calls onNoAD.
     */
    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADReceive();
                listener.onADExposure();
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }

    public Map<String, String> getExt() {
        return new HashMap<String, String>();
    }
}
