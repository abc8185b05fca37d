// Stand-in for Tencent GDT's native express ads: a load answers with as many blank ad views as
// asked for, on the main looper.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final ADSize size;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.size = size;
        this.listener = listener;
    }

    /**
     * Ignored here.
     */
    public void setVideoOption(VideoOption option) {
    }

    /**
     * Always answers onADLoaded with count blank views and never calls onNoAD, unlike GDT, which
     * loads over the network.
     */
    public void loadAD(final int count) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<NativeExpressADView> ads = new ArrayList<NativeExpressADView>();
                for (int i = 0; i < count; i++) {
                    ads.add(new NativeExpressADView(context, size, listener));
                }
                listener.onADLoaded(ads);
            }
        });
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError adError);
        void onADLoaded(List<NativeExpressADView> ads);
        void onRenderFail(NativeExpressADView adView);
        void onRenderSuccess(NativeExpressADView adView);
        void onADExposure(NativeExpressADView adView);
        void onADClicked(NativeExpressADView adView);
        void onADClosed(NativeExpressADView adView);
        void onADLeftApplication(NativeExpressADView adView);
        void onADOpenOverlay(NativeExpressADView adView);
        void onADCloseOverlay(NativeExpressADView adView);
    }
}
