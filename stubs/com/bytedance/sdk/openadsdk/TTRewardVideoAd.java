// Stand-in for Pangle's rewarded video: a show plays it through (shown, complete, reward, closed)
// on the main looper. It holds the ad's details as JSON, as the SDK's object does.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class TTRewardVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final JSONObject adInfo = new JSONObject();
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot slot) {
        try {
            adInfo.put("code_id", slot.codeId);
        } catch (JSONException e) {
        }
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /**
     * Always plays through with a verified reward; the SDK can also report skips and video errors.
     */
    public void showRewardVideoAd(Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                listener.onVideoComplete();
                listener.onRewardVerify(true, 1, "reward");
                listener.onAdClose();
            }
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
        void onSkippedVideo();
    }
}
