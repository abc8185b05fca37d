/*
 * Shows one ad-SDK banner in a container laid over the activity's content and tells an AdsPlayer
 * when it goes away. init must run before the other calls, because it inflates activity_banner
 * into a new RelativeLayout and adds it over the content view. showBanner makes the container
 * visible and creates and loads a banner only if none exists, closeBanner only hides it, and
 * removeBanner destroys the view so the next show builds a new one. View work is posted to the UI
 * thread, and the SDK calls back into this listener, where a failed load or a close also calls
 * bannerRemoved.
 */
package com.dortetix;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dortetix.parking.R;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

public class GdtBannerPlayer implements UnifiedBannerADListener {
    private UnifiedBannerView _bannerView;
    private Activity _activity;
    private RelativeLayout _bannerContainer;
    private Button _creativeButton;
    private AdsPlayer _player;

    // 初始化
    public void init(Activity activity, AdsPlayer player) {
        _activity = activity;
        _player = player;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        _bannerContainer = new RelativeLayout(_activity.getApplicationContext());
        // Inflating with attachToRoot true makes the layout's children part of _bannerContainer,
        // which is where R.id.banner_container is looked up later.
        LayoutInflater.from(_activity.getBaseContext()).inflate(R.layout.activity_banner, _bannerContainer, true);
        activity.addContentView(_bannerContainer, params);
    }

    // 展示广告
    public void showBanner() {
        Log.v("parking_app", "showGdtBanner java:");
        this._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _bannerContainer.setVisibility(View.VISIBLE);
                // A banner hidden by closeBanner is kept, so a second show only makes it visible
                // again; a new one is created on the first show or after removeBanner.
                if (_bannerView == null) {
                    addBannerAd(GdtAdPlayer.BANNER_ID);
                }
            }
        });
    }


    public void closeBanner() {
        this._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only hides the container; the banner view and its loaded ad stay alive.
                _bannerContainer.setVisibility(View.GONE);
            }
        });
    }

    public void removeBanner() {
        Log.v("parking_app", "removeBanner java:");
        this._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_bannerView != null) {
                    _bannerView.removeAllViews();
                    // The view leaves its slot and is destroyed, so a later show adds one banner.
                    ((FrameLayout) _bannerContainer.findViewById(R.id.banner_container)).removeView(_bannerView);
                    _bannerView.destroy();
                    _bannerView = null;
                }
            }
        });
        // This runs on the calling thread at once, so the player is told before the posted removal
        // has run.
        _player.bannerRemoved();
    }

    private void loadVideoAd(final String posId, final int loadFlag) {
    }


    private UnifiedBannerView addBannerAd(String posId) {
        Log.v("parking_app", "addBannerAd java:");
        if (_bannerView != null) {
            this._bannerContainer.removeView(_bannerView);
            _bannerView.destroy();
        }
        // Passing this as listener routes the SDK's load, exposure and click callbacks into the
        // methods below.
        _bannerView = new UnifiedBannerView(this._activity, GdtAdPlayer.APP_ID, posId, this);

        try {
            _bannerView.setRefresh(10);
        } catch (NumberFormatException e) {
        }

        Log.v("parking_app", "gdt Banner created java:");

        FrameLayout fl = this._bannerContainer.findViewById(R.id.banner_container);
        // The view is placed in its slot before loadAD, and the load result comes back through
        // onADReceive or onNoAD.
        fl.addView(_bannerView, getUnifiedBannerLayoutParams());

        _bannerView.loadAD();
        Log.v("parking_app", "gdt Banner added java:");
        return _bannerView;
    }

    // 宽度铺满屏幕，高度按 6.4:1 的比例计算
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        _activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Uses the display width in pixels: for a 1080 px wide screen the height is round(1080 /
        // 6.4) = round(168.75) = 169 px.
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }


    @Override
    public void onNoAD(AdError adError) {
        Log.v(
                "parking_app",
                String.format(
                        Locale.getDefault(),
                        "onNoAD for gdt banner, error code: %d, error msg: %s",
                        adError.getErrorCode(),
                        adError.getErrorMsg()));

        // The view stays attached; only the player is told that no banner is showing.
        _player.bannerRemoved();
    }

    @Override
    public void onADReceive() {
        Log.i("parking_app", "onADReceive");
    }

    @Override
    public void onADExposure() {
        Log.i("parking_app", "onADExposure");
    }

    @Override
    public void onADClosed() {
        _player.bannerRemoved();
        Log.i("parking_app", "onADClosed");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onADClicked() {
        // Reads the click URL from the SDK's extra map when there is one, else logs an empty
        // string.
        Log.i("parking_app", "onADClicked : " + (_bannerView.getExt() != null ? _bannerView.getExt().get("clickUrl") : ""));
    }

    @Override
    public void onADLeftApplication() {
        Log.i("parking_app", "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay() {
        Log.i("parking_app", "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay() {
        Log.i("parking_app", "onADCloseOverlay");
    }
}
