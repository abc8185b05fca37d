/*
 * Wraps one Mintegral rewarded video. The constructor assigns a random vid and posts loadAd to the
 * UI thread, which creates the handler, attaches a listener and starts loading. Loading reports
 * back twice. onLoadSuccess sends campaign details, read by reflection, to JavaScript's
 * onLoadVideo. onVideoLoadSuccess then sets the loaded flag and calls onLoadMTGVideo. show() plays
 * only after that flag is set and while the handler reports ready. Load and show failures both go
 * to onLoadVideoError, while close and completion are forwarded to the owning player's _player.
 */
package com.dortetix;

import android.util.Log;

import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class MtgVideo {
    private MTGRewardVideoHandler _rewardVideoAD;
    private Boolean _videoAdLoaded = false;
    private Boolean _videoCached = false;
    private MtgAdPlayer _player;
    private String _code;
    private int _posId;
    private JSONObject _info;
    public String vid;
    public String adid;
    public String packageName; 

    public MtgVideo(MtgAdPlayer parent,int posId,String videoCode){
        Log.v("parking_app","MtgVideo:"+videoCode);
        _posId = posId;
        _player = parent;
        _code = videoCode;
        vid = UUID.randomUUID().toString();
        _videoAdLoaded = false;
        _videoCached = false;

        // The handler is built later on the UI thread, so _rewardVideoAD stays null until that
        // runs; show() checks for null. parent._activity must already be set by MtgAdPlayer.init.
        parent._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadAd(_code);
            }
        });
    }

    public void show() {
        if (_videoAdLoaded && _rewardVideoAD != null) {
            // Readiness comes from the handler itself; unlike GdtVideo there is no expiry
            // timestamp to compare.
            boolean isValid = _rewardVideoAD.isReady();
            if (isValid) {//广告在有效期内
                _rewardVideoAD.show("1");
            } else {
                Log.v("parking_app","此条广告已经展示过，请再次请求广告后进行广告展示！");
            }
        } else {
            Log.v("parking_app","成功加载广告后再进行广告展示！");
        }
    }

    public void onADShow() {
        Log.v("parking_app", "gdt  onADShow...");
    }

    private void loadAd(String code) {

        // Each call creates a new handler for the given unit code and replaces any earlier one.
        _rewardVideoAD = new MTGRewardVideoHandler(_player._activity,code);

        RewardVideoListener rewardVideoListener = new RewardVideoListener() {
            @Override
            public void onLoadSuccess(String resultId) {
                Log.i("parking_app", "onLoadSuccess:");

                try {
                    _info = new JSONObject();
                    _info.put("vid", vid);
                    _info.put("positionId", _posId);
                    _info.put("sdk", "mtg");
                } catch (JSONException e) { };

                // Only the first element of the campaign list read from the handler is used.
                Object campaigns = TTAdPlayer.getValueByClass(_rewardVideoAD, false,false,false, true);
                if (campaigns != null){
                    Object campaign = ((ArrayList) campaigns).get(0);

                    // Concatenating with "" turns a null result from getFieldValueByName into the
                    // string "null", so every key below is present even when a getter is missing.
                    String videoFileHash = ""+getFieldValueByName("videoMD5Value",campaign);
                    String videoUrl = ""+getFieldValueByName("videoUrlEncode",campaign);
                    String appSize = ""+getFieldValueByName("size",campaign);
                    String iconUrl = ""+getFieldValueByName("iconUrl",campaign);
                    adid = ""+getFieldValueByName("id",campaign);
                    packageName = ""+getFieldValueByName("packageName",campaign);
                    String appName = ""+getFieldValueByName("appName",campaign);
                    String appUrl = ""+getFieldValueByName("clickURL",campaign);

                    try {
                        _info.put("idea_id", adid);
                        _info.put("app_pkg", packageName);
                        _info.put("app_name", appName);
                        _info.put("app_size", appSize);
                        _info.put("icon_url", iconUrl);
                        _info.put("app_url", appUrl);
                        _info.put("video_url",videoUrl);
                        _info.put("video_file_hash",videoFileHash);
                    }catch (JSONException e){}
                    // Set only when a campaign list was found.
                    _videoCached = true;
                }

                // Sent whether or not a campaign was read; without one, the payload holds only
                // vid, positionId and sdk.
                OsUtils._activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // escape for the single-quoted JS string literal
                        String infoJson = _info.toString().replace("\\", "\\\\").replace("'", "\\'");
                        Cocos2dxJavascriptJavaBridge.evalString("os.getComponent('AdsVideo').onLoadVideo('"+ infoJson+"')");
                    }
                });
            }

            @Override
            public void onVideoLoadSuccess(String unitId) {
                // show() depends on this second callback, not on onLoadSuccess, so a video that
                // only reached onLoadSuccess is not played.
                _videoAdLoaded = true;
                
                OsUtils._activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("os.getComponent('AdsVideo').onLoadMTGVideo()");
                    }
                });
            }

            @Override
            public void onVideoLoadFail(String errorMsg) {

                Log.v("parking_app", "onVideoLoadFail errorMsg:" + errorMsg);
                OsUtils._activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject info = new JSONObject();
                            info.put("vid" , vid);
                            info.put("positionId", _posId);
                            info.put("sdk", "mtg");
                            // Same payload shape as GdtVideo's error report, with sdk set to
                            // "mtg".
                            Cocos2dxJavascriptJavaBridge.evalString("os.getComponent('AdsVideo').onLoadVideoError('"+ info.toString()+"')");
                        } catch (JSONException e) {}
                    }
                });
            }

            @Override
            public void onShowFail(String errorMsg) {
                Log.v("parking_app", "gdt onShowFail...");
                OsUtils._activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject info = new JSONObject();
                            info.put("vid" , vid);
                            info.put("positionId", _posId);
                            info.put("sdk", "mtg");
                            // A show failure is reported through the same load-error hook and
                            // payload as a load failure, so JavaScript cannot tell the two apart
                            // by payload.
                            Cocos2dxJavascriptJavaBridge.evalString("os.getComponent('AdsVideo').onLoadVideoError('"+ info.toString()+"')");
                        } catch (JSONException e) {}
                    }
                });

            }

            @Override
            public void onAdShow() {
                Log.v("parking_app", "onAdShow");
            }

            @Override
            public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmout) {
                Log.v("parking_app", "gdt onADClose");
                // Closing is reported as videoClosed whatever isCompleteView says; completion is
                // reported separately by onVideoComplete.
                _player._player.videoClosed();
            }

            @Override
            public void onVideoAdClicked(String cid) {
                Log.v("parking_app", "onVideoAdClicked");
                AppActivity._activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clicks emit the same GDT_ADS_CLICK event that GdtVideo emits.
                        Cocos2dxJavascriptJavaBridge.evalString("cc.systemEvent.emit('GDT_ADS_CLICK')");
                    }
                });
            }

            @Override
            public void onVideoComplete(String cid) {
                Log.v("parking_app", "mtg onVideoComplete");
                _player._player.videoComplete();
            }

            @Override
            public void onEndcardShow(String cid) {
            // Do not care it in RewardVideo
            Log.v("parking_app", "onEndcardShow");
            }

        }; 

        _rewardVideoAD.setRewardVideoListener(rewardVideoListener);
        _rewardVideoAD.load();  
    }

    /**
     * Builds a getter name by capitalising the first letter, so "iconUrl" becomes "getIconUrl",
     * and invokes it with no arguments. Any exception, such as a missing method or a null o, is
     * caught, printed as a message and turned into a null return.
     */
    private static Object getFieldValueByName(String fieldName, Object o) {
        try {    
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + fieldName.substring(1);
            Method method = o.getClass().getMethod(getter, new Class[] {});
            return method.invoke(o, new Object[] {});
        } catch (Exception e) {
            System.out.println("属性不存在");
            return null;
        }
    }
}
