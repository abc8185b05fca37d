/*
 * Loads and shows an interstitial ad through one UnifiedInterstitialAD kept in iad, which getIAD
 * creates and then reuses. init stores the activity and player and starts a load; show posts the
 * display to the UI thread; remove closes the ad there and calls bannerRemoved. When the ad opens,
 * the next load starts at once, and after 500 ms the system bars are hidden again on the thread
 * that ran the callback.
 */
package com.dortetix;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Utils;

public class GdtInterstiPlayer implements UnifiedInterstitialADListener {
    private UnifiedBannerView _bannerView;
    private Activity _activity;
    private RelativeLayout _bannerContainer;
    private Button _creativeButton;
    private AdsPlayer _player;
    private UnifiedInterstitialAD iad;

    public void init(Activity activity, AdsPlayer player) {
        _activity = activity;
        _player = player;

        load();
    }

    // 加载广告
    public void load() {
        Log.v("parking_app", "loadGdtIntersti java:");
        // The instance is created on the calling thread; only loadAD is posted to the UI thread.
        getIAD();
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v("parking_app", "loadGdtIntersti java2:");
                if (iad != null) {
                    Log.v("parking_app", "loadGdtIntersti java3:");
                    iad.loadAD();
                }
            }
        });
    }
    /**
     * No load check is made here; showAD only logs when iad is null.
     */
    public void show() {
        Log.v("parking_app", "showGdtIntersti java:");
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v("parking_app", "showGdtIntersti java2:");
                showAD();
            }
        });
    }


    /**
     * Returns the existing instance when there is one; otherwise it creates one with this class as
     * listener, so later loads reuse the same object.
     */
    private UnifiedInterstitialAD getIAD() {
        Log.v("parking_app", "getIAD java:");
        if (this.iad != null && GdtAdPlayer.INTERSTI_ID.equals(GdtAdPlayer.INTERSTI_ID)) {
            return this.iad;
        }
        if (iad != null) {
            iad.close();
            iad.destroy();
            iad = null;
        }
        if (this.iad == null) {
            this.iad = new UnifiedInterstitialAD(_activity, GdtAdPlayer.APP_ID, GdtAdPlayer.INTERSTI_ID, this);
        }
        Log.v("parking_app", "gotIAD java:");
        return this.iad;
    }

    public void remove() {
        Log.v("parking_app", "removeInters java:");
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
        // Runs on the calling thread at once, before the posted close has run.
        _player.bannerRemoved();
    }

    private void showAD() {
        if (this.iad != null) {
            this.iad.show(this._activity);
        } else {
            Log.v("parking_app", "请加载广告后再进行展示 ！");
        }
    }

    private void showAsPopup() {
        if (this.iad != null) {
            this.iad.showAsPopupWindow();
        } else {
            Log.v("parking_app", "请加载广告后再进行展示 ！");
        }
    }

    private void close() {
        if (iad != null) {
            iad.close();
        } else {
            Log.v("parking_app", "广告尚未加载 ！");
        }
    }

    @Override
    public void onADReceive() {
        // Reads the price values from iad, which already exists once the SDK calls back.
        Log.v("parking_app", "gdt insters广告加载成功 ！eCPM = " + this.iad.getECPM() + " , eCPMLevel = " + this.iad.getECPMLevel());
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onNoAD(AdError adError) {
        // Only logs; no new load is requested after a failure.
        Log.v(
                "parking_app",
                String.format(
                        Locale.getDefault(),
                        "onNoAD for gdt intersti, error code: %d, error msg: %s",
                        adError.getErrorCode(),
                        adError.getErrorMsg()));
    }

    @Override
    public void onADOpened() {
        Log.i("parking_app", "onInterstiADOpened");
        // Loading again as soon as one opens keeps an ad ready for the next show on the same
        // instance.
        load();

        // A Handler built without a Looper uses the Looper of the thread running this callback, so
        // runnableUI runs there and not on the Timer's thread.
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        final Runnable runnableUI = new Runnable() {
            @Override
            public void run() {

                // API levels 12 to 18 only hide the navigation bar; 19 and up get the full
                // immersive flag set, and 11 or lower take neither branch.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {// lower api
                    Log.i("parking_app", "onInterstiADOpened1");
                    View v = _activity.getWindow().getDecorView();
                    v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //for new api versions.
                    Log.i("parking_app", "onInterstiADOpened2");
                    View decorView = _activity.getWindow().getDecorView();
                    int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    decorView.setSystemUiVisibility(uiOptions);
                }
                Utils.hideVirtualButton();
            }
        };

        // Fires once after 500 ms, posts the work to the handler and cancels the Timer so its
        // thread ends.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(runnableUI);
                timer.cancel();
            }
        }, 500);
    }

    @Override
    public void onADExposure() {
        Log.i("parking_app", "onInterstiADExposure");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onADClicked() {
        // Reads the click URL from the SDK's extra map when there is one, else logs an empty
        // string.
        Log.i("parking_app", "onInterstiADClicked : " + (iad.getExt() != null ? iad.getExt().get("clickUrl") : ""));
    }

    @Override
    public void onADLeftApplication() {
        Log.i("parking_app", "onInterstiADLeftApplication");
    }

    @Override
    public void onADClosed() {
        Log.i("parking_app", "onInterstiADClosed");
    }
}
