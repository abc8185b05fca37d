package com.dortetix;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * What the script calls for ads, by sdk name ("tt", "gdt", "mtg"), and the player that the ad
 * backends report to; their results go to the script on the GL thread.
 */
public class AdsPlayer {
    public static TTAdNative mTTAdNative;
    private static TTAdPlayer _ttPlayer;
    private static GdtAdPlayer _gdtPlayer;
    private static MtgAdPlayer _mtgPlayer;

    public AdsPlayer(AppActivity activity) {
        TTAdSdk.init(activity, new TTAdConfig.Builder().appId(TTAdPlayer.APP_ID).build());
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        // Express ads are laid over the game view in a full-size container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout container = new RelativeLayout(activity);
        activity.addContentView(container, params);

        _ttPlayer = new TTAdPlayer();
        _ttPlayer.init(activity, this, container);
        _gdtPlayer = new GdtAdPlayer();
        _gdtPlayer.init(activity, this, container);
        _mtgPlayer = new MtgAdPlayer();
        _mtgPlayer.init(activity, this, container);
    }

    public static void loadVideo(String sdk, int positionId, int count, String codes) {
        Log.v("parking_app", "loadVideo java:" + sdk);
        if ("tt".equals(sdk)) {
            _ttPlayer.loadVideo(positionId, count, codes);
        } else if ("gdt".equals(sdk)) {
            _gdtPlayer.loadVideo(positionId, count, codes);
        } else if ("mtg".equals(sdk)) {
            _mtgPlayer.loadVideo(positionId, count, codes);
        }
    }

    public static void showVideo(String sdk, String vid) {
        if ("tt".equals(sdk)) {
            _ttPlayer.showAVideo(vid);
        } else if ("gdt".equals(sdk)) {
            _gdtPlayer.showAVideo(vid);
        } else if ("mtg".equals(sdk)) {
            _mtgPlayer.showAVideo(vid);
        }
    }

    public static void ignoreVideo(String sdk, String vid) {
        if ("tt".equals(sdk)) {
            _ttPlayer.ignoreVideo(vid);
        } else if ("gdt".equals(sdk)) {
            _gdtPlayer.ignoreVideo(vid);
        } else if ("mtg".equals(sdk)) {
            _mtgPlayer.ignoreVideo(vid);
        }
    }

    public static void showBanner(String sdk) {
        if ("tt".equals(sdk)) {
            _ttPlayer.showBanner();
        } else if ("gdt".equals(sdk)) {
            _gdtPlayer.showBanner();
        } else if ("mtg".equals(sdk)) {
            _mtgPlayer.showBanner();
        }
    }

    public static void closeBanner(String sdk) {
        if ("tt".equals(sdk)) {
            _ttPlayer.closeBanner();
        } else if ("gdt".equals(sdk)) {
            _gdtPlayer.closeBanner();
        } else if ("mtg".equals(sdk)) {
            _mtgPlayer.closeBanner();
        }
    }

    public static void removeBanner(String sdk) {
        if ("tt".equals(sdk)) {
            _ttPlayer.removeBanner();
        } else if ("gdt".equals(sdk)) {
            _gdtPlayer.removeBanner();
        } else if ("mtg".equals(sdk)) {
            _mtgPlayer.removeBanner();
        }
    }

    public static void loadIntersti(String sdk) {
        if ("tt".equals(sdk)) {
            _ttPlayer.loadIntersti();
        } else if ("gdt".equals(sdk)) {
            _gdtPlayer.loadIntersti();
        } else if ("mtg".equals(sdk)) {
            _mtgPlayer.loadIntersti();
        }
    }

    public static void showIntersti(String sdk) {
        if ("tt".equals(sdk)) {
            _ttPlayer.showIntersti();
        } else if ("gdt".equals(sdk)) {
            _gdtPlayer.showIntersti();
        } else if ("mtg".equals(sdk)) {
            _mtgPlayer.showIntersti();
        }
    }

    public static void removeIntersti(String sdk) {
        if ("tt".equals(sdk)) {
            _ttPlayer.removeIntersti();
        } else if ("gdt".equals(sdk)) {
            _gdtPlayer.removeIntersti();
        } else if ("mtg".equals(sdk)) {
            _mtgPlayer.removeIntersti();
        }
    }

    public static void showExpress(String sdk, float offset) {
        if ("tt".equals(sdk)) {
            _ttPlayer.showExpress(offset);
        } else if ("gdt".equals(sdk)) {
            _gdtPlayer.showExpress(offset);
        } else if ("mtg".equals(sdk)) {
            _mtgPlayer.showExpress(offset);
        }
    }

    public static void hideExpress(String sdk) {
        if ("tt".equals(sdk)) {
            _ttPlayer.hideExpress();
        } else if ("gdt".equals(sdk)) {
            _gdtPlayer.hideExpress();
        } else if ("mtg".equals(sdk)) {
            _mtgPlayer.hideExpress();
        }
    }

    public static void changeExpressPos(String sdk, float offset) {
        if ("tt".equals(sdk)) {
            _ttPlayer.changeExpressPos(offset);
        } else if ("gdt".equals(sdk)) {
            _gdtPlayer.changeExpressPos(offset);
        } else if ("mtg".equals(sdk)) {
            _mtgPlayer.changeExpressPos(offset);
        }
    }

    public static boolean checkLoadedExpress(String sdk) {
        if ("tt".equals(sdk)) {
            return _ttPlayer.checkLoadedExpress();
        } else if ("gdt".equals(sdk)) {
            return _gdtPlayer.checkLoadedExpress();
        } else if ("mtg".equals(sdk)) {
            return _mtgPlayer.checkLoadedExpress();
        }
        return false;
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

    public void videoSkiped() {
        evalOnGLThread("os.getComponent('AdsVideo').onVideoSkiped()");
    }

    public void bannerRemoved() {
        evalOnGLThread("cc.systemEvent.emit('BANNER_REMOVED')");
    }

    private void evalOnGLThread(final String script) {
        AppActivity._activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
