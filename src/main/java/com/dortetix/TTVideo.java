/*
 * Loads one rewarded video when constructed and reports the outcome to the script's AdsVideo
 * component. Each instance gets a random vid, and both the success and the error report carry it
 * with positionId and sdk "tt". On load, takeInfo sends the ad details, the ad is stored and
 * listeners are bound. Playback events go to the player held by the TTAdPlayer, and click,
 * download start, download finish and install events are emitted as cc.systemEvent events. show
 * plays the stored ad on the UI thread and then clears the reference, so further show calls do
 * nothing.
 */
package com.dortetix;

import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.UUID;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class TTVideo {
    private TTAdNative _adNative;
    private TTRewardVideoAd _ttRewardVideoAd;
    private TTAdPlayer _player;
    private JSONObject _info;
    private int _posId;
    /**
     * Random id created before loading starts, so the error report and the success report can both
     * carry it.
     */
    public String vid;
    public TTVideo(TTAdPlayer player, TTAdNative adNative, int posId, String codeId, int orientation) {
        Log.v("parking_app","TTVideo:"+codeId);
        _adNative = adNative;
        _posId = posId;
        _player = player;
        vid = UUID.randomUUID().toString();

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation)
                .build();

        TTAdNative.RewardVideoAdListener listener=new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.v("parking_app", "loadTTVideo error " + message+" "+code);
                // The error report is built on the GL thread; if building the JSON throws, nothing
                // is sent.
                OsUtils._activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject info=new JSONObject();
                            info.put("vid", vid);
                            info.put("positionId", _posId);
                            info.put("sdk", "tt");
                            Cocos2dxJavascriptJavaBridge.evalString("os.getComponent('AdsVideo').onLoadVideoError('" + info.toString() + "')");
                        } catch (JSONException e) {
                        }
                    }
                });
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.v("parking_app", "onRewardVideoAdLoad");
                // Ad details are sent to the script before the ad is stored and its listeners are
                // bound.
                takeInfo(ad);
                _ttRewardVideoAd = ad;
                _ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.v("parking_app", "onTTAdShow");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.v("parking_app", "onAdVideoBarClick");
                        OsUtils._activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("cc.systemEvent.emit('TT_ADS_CLICK')");
                            }
                        });
                    }

                    @Override
                    public void onAdClose() {
                        // Close, complete, error and skip are each forwarded to the same player
                        // object, one method per event.
                        _player._player.videoClosed();
                    }

                    @Override
                    public void onVideoComplete() {
                        _player._player.videoComplete();
                    }

                    @Override
                    public void onVideoError() {
                        _player._player.videoError();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    }

                    @Override
                    public void onSkippedVideo() {
                        _player._player.videoSkipped();
                    }
                });

                _ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        OsUtils._activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("cc.systemEvent.emit('TT_ADS_DOWNLOAD_START')");
                            }
                        });
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        OsUtils._activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("cc.systemEvent.emit('TT_ADS_DOWNLOAD_SUCCESS')");
                            }
                        });
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        OsUtils._activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("cc.systemEvent.emit('TT_ADS_INSTALL_SUCCESS')");
                            }
                        });
                    }
                });

            }

            @Override
            public void onRewardVideoCached() {
            }
        };
        // Loading begins inside the constructor, and every callback above fires later.
        _adNative.loadRewardVideoAd(adSlot, listener);
    }

    private void takeInfo(TTRewardVideoAd ad) {
        Log.v("parking_app","takeInfo ad...");
        // The raw ad value comes from TTAdPlayer.getTTvideoValue; a null value becomes the text
        // "null" at the concatenation below.
        Object value=TTAdPlayer.getTTvideoValue(ad);
        try {
            _info = new JSONObject();
            _info.put("vid", vid);
            _info.put("positionId", _posId);
            _info.put("sdk", "tt");
            String valueString=""+value;
            // When the text holds the download extra key, it is parsed and material_meta is kept
            // without its ext, playable_style and tpl_info fields; otherwise the raw text is sent
            // as is.
            if(valueString.indexOf("open_ad_sdk_download_extra")>=0) {
                JSONObject fromObject = new JSONObject(valueString);
                JSONObject ext = fromObject.getJSONObject("open_ad_sdk_download_extra");
                JSONObject materialMeta=ext.getJSONObject("material_meta");
                materialMeta.remove("ext");
                materialMeta.remove("playable_style");
                materialMeta.remove("tpl_info");
                _info.put("info", materialMeta);
            } else  {
                _info.put("info", valueString);
            }
        } catch (JSONException e) {
        }

        OsUtils._activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // ad content is embedded in a single-quoted JS literal, so escape it
                String infoJson=_info.toString().replace("\\", "\\\\").replace("'", "\\'");
                Cocos2dxJavascriptJavaBridge.evalString("os.getComponent('AdsVideo').onLoadVideo('"+infoJson+"')");
            }
        });
    }
    public void show() {
        // Checked on the calling thread; the ad reference is cleared only after it has been shown
        // on the UI thread.
        if(_ttRewardVideoAd != null){
            Log.v("parking_app", "showTTVideo java2");
            AppActivity._activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A second show posted before this ran finds the video already shown.
                    if(_ttRewardVideoAd == null) return;
                    _ttRewardVideoAd.showRewardVideoAd(AppActivity._activity);
                    _ttRewardVideoAd = null;
                }
            });
        }
    }
}
