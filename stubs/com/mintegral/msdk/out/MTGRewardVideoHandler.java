// Stand-in for the Mintegral SDK's rewarded video: a load answers loaded and video loaded, a show
// plays it through (shown, complete, closed); all on the main looper.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MTGRewardVideoHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MTGRewardVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Loads never fail here; the SDK reports failures through onVideoLoadFail.
     */
    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadSuccess(unitId);
                ready = true;
                listener.onVideoLoadSuccess(unitId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(final String rewardId) {
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                listener.onVideoComplete(unitId);
                listener.onAdClose(true, rewardId, 1);
            }
        });
    }
}
