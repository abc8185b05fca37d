/*
 * Wraps one rewarded video from the qq.e ad SDK. The constructor creates the ad and starts loading
 * at once, and the SDK then reports back through this object's listener callbacks. On load it
 * builds a JSON payload tagged with a random vid, the numeric position and the sdk name, and
 * passes it to the JavaScript AdsVideo component on the GL thread; load errors go to that
 * component's error hook instead. show() plays the ad only after it has loaded, if it has not been
 * shown and is not about to expire. Reward, completion and close are forwarded to the owning
 * player's _player.
 */
package com.dortetix;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class GdtVideo implements RewardVideoADListener {
    private RewardVideoAD _rewardVideoAD;
    /**
     * Set only by onADLoad; show() refuses to play while it is false.
     */
    private Boolean _videoAdLoaded = false;
    private Boolean _videoCached = false;
    private GdtAdPlayer _player;
    private int _posId;
    private JSONObject _info;
    /**
     * Random per instance, and sent as "vid" in every payload to JavaScript so the script side can
     * tell this video apart from others.
     */
    public String vid;

    public GdtVideo(GdtAdPlayer parent,int posId,String positionId){
        Log.v("parking_app","GdtVideo:"+positionId);
        _posId = posId;
        _player = parent;
        vid = UUID.randomUUID().toString();
        _rewardVideoAD = new RewardVideoAD(_player._activity, GdtAdPlayer.APP_ID, positionId, this);
        _videoAdLoaded = false;
        _videoCached = false;
        // Loading starts inside the constructor, so every field the callbacks read is assigned
        // before this call.
        _rewardVideoAD.loadAD();
    }

    public void show(){
        if (_videoAdLoaded && _rewardVideoAD != null) {
            if (!_rewardVideoAD.hasShown()) {
                long currentTime = SystemClock.elapsedRealtime();
                // Allows a one-second margin on the elapsed-realtime clock: with an expiry of
                // 50000 ms, the ad is shown only while currentTime is at most 48999.
                boolean isValid = currentTime < _rewardVideoAD.getExpireTimestamp() - 1000;
                if (isValid) {//广告在有效期内
                    _rewardVideoAD.showAD();
                } else {
                    Log.v("parking_app","激励视频广告已过期，请再次请求广告后进行广告展示！");
                }
            } else {
                Log.v("parking_app","此条广告已经展示过，请再次请求广告后进行广告展示！");
            }
        } else {
            Log.v("parking_app","成功加载广告后再进行广告展示！");
        }
    }

    @Override
    public void onADLoad() {
        _videoAdLoaded = true;

        // Reads ad details out of the SDK object. If it yields null, adInfo+"" becomes "null", the
        // JSON parse throws and is caught, and the payload is still sent without an "info" key.
        Object adInfo =  TTAdPlayer.getValueByClass(_rewardVideoAD, true,false,false, false);

        try {
            _info = new JSONObject();
            _info.put("vid", vid);
            _info.put("positionId", _posId);
            _info.put("sdk", "gdt");

            JSONObject adInfoJson = new JSONObject(adInfo+"");
            _info.put("info", adInfoJson);
        } catch (JSONException e) { }

        // JavaScript evaluation is posted to the Cocos GL thread; _info is read there, after the
        // try block, so the payload keeps whatever keys were added before any exception.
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
    public void onVideoCached() {
        _videoCached = true;

        Log.v("parking_app", "gdt onVideoCached...");
    }

    @Override
    public void onADShow() {
        Log.v("parking_app", "gdt  onADShow...");
    }

    @Override
    public void onADExpose() {
        Log.v("parking_app", "gdt onADExpose...");
    }

    @Override
    public void onReward() {
        Log.v("parking_app", "gdt onReward...");
        // A reward is reported to the player as videoClosed, not as a completion.
        _player._player.videoClosed();
    }

    @Override
    public void onADClick() {
        //点击日志上报
        Log.v("parking_app", "gdt onADClick clickUrl: " + _rewardVideoAD.getExts().get("clickUrl"));
        AppActivity._activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.systemEvent.emit('GDT_ADS_CLICK')");
            }
        });
    }

    @Override
    public void onVideoComplete() {
        Log.v("parking_app", "gdt onVideoComplete");
        // Both this callback and onADClose call videoComplete, so it can run twice for one
        // viewing.
        _player._player.videoComplete();
    }

    @Override
    public void onADClose() {
        Log.v("parking_app", "gdt onADClose");
        _player._player.videoComplete();
    }

    @Override
    public void onError(AdError error) {
        Log.v("parking_app", String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
        OsUtils._activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject info = new JSONObject();
                    info.put("vid" , vid);
                    info.put("positionId", _posId);
                    info.put("sdk", "gdt");
                    // The error payload carries the same vid, positionId and sdk keys as
                    // onLoadVideo's, but no "info" key.
                    Cocos2dxJavascriptJavaBridge.evalString("os.getComponent('AdsVideo').onLoadVideoError('"+ info.toString()+"')");
                } catch (JSONException e) {}
            }
        });
    }
}
