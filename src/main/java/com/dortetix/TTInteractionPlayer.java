/*
 * Loads and shows one interstitial express ad for TTAdPlayer.INTERACTION_ID each time show is
 * called. It takes the first ad delivered, binds listeners and renders it, and only shows the ad
 * over the stored activity once rendering succeeds, while load and render failures are only
 * logged.
 */
package com.dortetix;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class TTInteractionPlayer {
    private Activity _activity;
    private Context _context;
    private TTNativeExpressAd _ad;
    private TTAdNative _ttAdNative;
    private View _adView;

    public TTInteractionPlayer(Activity activity) {
        _activity = activity;
        _context = _activity.getApplicationContext();
    }

    public void show() {
        Log.e("parking_app","TTInteractionPlayer:show");
        // The shared loader is read again on every show, so the current AdsPlayer instance is
        // used.
        _ttAdNative = AdsPlayer.mTTAdNative;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(TTAdPlayer.INTERACTION_ID)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(350, 350)
                .setImageAcceptedSize(640, 320)
                .build();

        _ttAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("parking_app","loadInteractionAd error:"+message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.e("parking_app","onInteractionAdLoad loaded:");
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad of the list is used, and _ad is overwritten by each new load.
                _ad = ads.get(0);
                bindAdListener(_ad);
                _ad.render();
            }
        });
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("parking_app"," Interaction render fail:"+msg+":"+code);
            }

            @Override
            public void onAdDismiss() {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                Log.e("parking_app","Interaction render success:");
                // Showing waits for this callback, because a render failure leaves the ad unshown.
                _ad.showInteractionExpressAd(_activity);
            }
        });

        // interaction type 4: download ad
        if (ad.getInteractionType() != 4) {
            return;
        }
        // The download listener is attached only for that interaction type, and all of its
        // callbacks are empty.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });
    }
}
