// Stand-in for Tencent GDT's rewarded video: a load answers loaded and cached, a show plays the ad
// through; all on the main looper. It holds the ad's details as JSON, as the SDK's object does.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    private static final long VALID_MS = 30 * 60 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RewardVideoADListener listener;
    private final JSONObject adInfo = new JSONObject();
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.listener = listener;
        try {
            adInfo.put("app_id", appId);
            adInfo.put("pos_id", posId);
        } catch (JSONException e) {
        }
    }

    /**
     * The SDK fetches the ad over the network and may call onError, but this stub never fails.
     */
    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
                shown = false;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        shown = true;
        // Unlike the SDK, no video plays here: all five callbacks, the reward included, fire at
        // once, and onADClick never fires.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
                listener.onVideoComplete();
                listener.onReward();
                listener.onADClose();
            }
        });
    }

    public Map<String, String> getExts() {
        return new HashMap<String, String>();
    }
}
