package com.dortetix;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import java.util.HashMap;

/**
 * What the script calls for ads, by sdk name ("tt", "gdt", "mtg"), and the player that the ad
 * backends report to; their results go to the script on the GL thread.
 */
public class AdsPlayer {
    /**
     * Static, and set in the constructor before any backend is made; TTAdPlayer.loadVideo reads
     * it, so no video loads before an AdsPlayer exists.
     */
    public static TTAdNative mTTAdNative;
    /**
     * Keyed by the sdk names the script passes. An unknown name gets null here, so every static
     * call below throws a NullPointerException for it. Building a second AdsPlayer replaces the
     * backends.
     */
    private static final HashMap<String, AdBackend> _backends = new HashMap<String, AdBackend>();

    public AdsPlayer(AppActivity activity) {
        // The SDK must be initialised with the app id before the ad manager can give a TTAdNative.
        TTAdSdk.init(activity, new TTAdConfig.Builder().appId(TTAdPlayer.APP_ID).build());
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        // Express ads are laid over the game view in a full-size container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout container = new RelativeLayout(activity);
        // Added once, above the game view; each backend puts its express ad views in it.
        activity.addContentView(container, params);

        _backends.put("tt", new TTAdPlayer());
        _backends.put("gdt", new GdtAdPlayer());
        _backends.put("mtg", new MtgAdPlayer());
        // Runs only after all three are registered, so a backend's init may already rely on the
        // others being in the map.
        for (AdBackend backend : _backends.values()) {
            backend.init(activity, this, container);
        }
    }

    public static void loadVideo(String sdk, int positionId, int count, String codes) {
        Log.v("parking_app", "loadVideo java:" + sdk);
        _backends.get(sdk).loadVideo(positionId, count, codes);
    }

    public static void showVideo(String sdk, String vid) {
        _backends.get(sdk).showAVideo(vid);
    }

    public static void ignoreVideo(String sdk, String vid) {
        _backends.get(sdk).ignoreVideo(vid);
    }

    public static void showBanner(String sdk) {
        _backends.get(sdk).showBanner();
    }

    public static void closeBanner(String sdk) {
        _backends.get(sdk).closeBanner();
    }

    public static void removeBanner(String sdk) {
        _backends.get(sdk).removeBanner();
    }

    public static void loadIntersti(String sdk) {
        _backends.get(sdk).loadIntersti();
    }

    public static void showIntersti(String sdk) {
        _backends.get(sdk).showIntersti();
    }

    public static void removeIntersti(String sdk) {
        _backends.get(sdk).removeIntersti();
    }

    public static void showExpress(String sdk, float offset) {
        _backends.get(sdk).showExpress(offset);
    }

    public static void hideExpress(String sdk) {
        _backends.get(sdk).hideExpress();
    }

    public static void changeExpressPos(String sdk, float offset) {
        _backends.get(sdk).changeExpressPos(offset);
    }

    public static boolean checkLoadedExpress(String sdk) {
        return _backends.get(sdk).checkLoadedExpress();
    }

    public void videoComplete() {
        evalOnGLThread("os.getComponent('AdsVideo').onVideoComplete()");
    }

    public void videoClosed() {
        evalOnGLThread("os.getComponent('AdsVideo').onVideoClosed()");
    }

    public void videoError() {
        evalOnGLThread("os.getComponent('AdsVideo').onVideoError()");
    }

    public void videoSkipped() {
        evalOnGLThread("os.getComponent('AdsVideo').onVideoSkiped()");
    }

    public void bannerRemoved() {
        evalOnGLThread("cc.systemEvent.emit('BANNER_REMOVED')");
    }

    /**
     * Ad callbacks can come on any thread, but the script engine may only be used on the GL
     * thread. This needs AppActivity._activity to be set, which onCreate does before building this
     * player.
     */
    private void evalOnGLThread(final String script) {
        AppActivity._activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
