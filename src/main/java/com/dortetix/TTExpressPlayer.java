/*
 * Keeps a queue of preloaded native express ads, renders one from it when the game asks, and
 * places the rendered view with an animated rainbow frame inside the given RelativeLayout. Each
 * load requests one ad from both TTAdPlayer.EXPRESS_ID_N and EXPRESS_ID_V, appends what arrives to
 * _ttAds and emits EXPRESS_ADS_LOADED to the script side. show takes the head of the queue on the
 * UI thread, destroys the ad shown before and renders the new one. onRenderSuccess stores the view
 * and its dp size, rebuilds the container and emits EXPRESS_ADS_RENDER. offsetY is shared by show,
 * changePos and the render callback, so the offset given to show applies once rendering finishes.
 */
package com.dortetix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dortetix.parking.R;
import com.dortetix.ui.RainbowDrawable;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class TTExpressPlayer {
    /**
     * Ad currently rendered or on screen; it is destroyed when show replaces it with the next one
     * from the queue.
     */
    private TTNativeExpressAd _ttAd;
    /**
     * Ads loaded but not yet shown; show removes from the head and load callbacks append at the
     * tail.
     */
    private List<TTNativeExpressAd> _ttAds;
    private Activity _activity;
    private TTAdNative _ttAdNative;
    private View _container;
    /**
     * Vertical offset measured up from the container bottom, in units that screenRate scales to
     * pixels.
     */
    private float offsetY = 0.0f;

    /**
     * Rendered ad size in dp as reported by onRenderSuccess, used to centre the ad and to size the
     * rainbow frame.
     */
    private float _adWidth = 0.0f, _adHeight = 0.0f;
    private long startTime = 0;

    private RelativeLayout _parentC;
    private View _rainbow;
    private Context _context;
    private View _adView;

    /**
     * root must be a RelativeLayout or the cast fails, and AdsPlayer.mTTAdNative must already be
     * set because two loads start right away.
     */
    public TTExpressPlayer(Activity activity, ViewGroup root) {
        _activity = activity;
        _context = _activity.getApplicationContext();
        _parentC = (RelativeLayout) root;
        _ttAdNative = AdsPlayer.mTTAdNative;
        loadExpressAd(TTAdPlayer.EXPRESS_ID_N, 1);
        loadExpressAd(TTAdPlayer.EXPRESS_ID_V, 1);
    }

    /**
     * True once at least one ad is queued; otherwise it requests one more from each slot and
     * returns false, so every call that finds the queue empty issues new loads.
     */
    public Boolean checkLoaded() {
        if (_ttAds != null && _ttAds.size() >= 1) return true;
        loadExpressAd(TTAdPlayer.EXPRESS_ID_N, 1);
        loadExpressAd(TTAdPlayer.EXPRESS_ID_V, 1);
        return false;
    }

    public void show(float offY) {
        Log.e("parking_app","TTExpressPlayer:show");
        offsetY = offY;
        _ttAdNative = AdsPlayer.mTTAdNative;
        // Tops the queue up when fewer than three ads wait; these loads are asynchronous, so the
        // ad shown below comes from what was already queued.
        if(_ttAds==null||_ttAds.size()<3) {
            Log.e("parking_app","TTExpressPlayer:show2:");
            loadExpressAd(TTAdPlayer.EXPRESS_ID_N, 1);
            loadExpressAd(TTAdPlayer.EXPRESS_ID_V, 1);
        }

        // Queue removal and view work run on the UI thread; with an empty queue only the container
        // is made visible.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_parentC!=null) _parentC.setVisibility(View.VISIBLE);
                if(_ttAds!=null&&_ttAds.size()>0) {
                    if(_ttAd!=null) _ttAd.destroy();
                    _ttAd = _ttAds.remove(0);
                    bindAdListener(_ttAd);
                    startTime = System.currentTimeMillis();
                    // Rendering is asynchronous; placement happens later in onRenderSuccess using
                    // the offsetY stored above.
                    _ttAd.render();
                    Log.e("parking_app","TTExpressPlayer:show3:"+_ttAds.size());
                }
            }
        });
    }

    public void changePos(float offsetY) {
        Log.e("parking_app","TTExpressPlayer:changePos"+offsetY);
        // The offset is kept even when no ad has rendered yet, so the next onRenderSuccess places
        // the ad with it.
        this.offsetY=offsetY;
        if(_adView==null) return;

        DisplayMetrics metrics= new DisplayMetrics();
        WindowManager wm = (WindowManager)_activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        float density=metrics.density;
        float screenW=_parentC.getWidth()/density;
        float screenH=_parentC.getHeight()/density;
        Log.e("parking_app","screen:"+screenW+":"+screenH);

        // Horizontal centring in dp, e.g. a 1080 px container at density 3 is 360 dp wide, and a
        // 280 dp ad gives adX 40 dp, set as 120 px below.
        float adX=(screenW-_adWidth)/2;
        // screenRate is the container width in pixels over 750, as in onRenderSuccess.
        float screenRate=_parentC.getWidth()/750.0f;

        // Y is measured up from the bottom of the container in pixels, e.g. 1080 x 1920 px,
        // offsetY 400, screenRate 1.44 gives a Y of 1344.
        float adY=(_parentC.getHeight()-offsetY*screenRate);

        Log.e("parking_app","screen:"+adX+":"+adY+":"+screenRate);
        // X is converted back from dp to pixels, while adY is already in pixels.
        _adView.setX(adX*density);
        _adView.setY(adY);
    }

    public void hide() {
        Log.e("parking_app","TTExpressPlayer:hide");
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(_parentC!=null) {
                    _parentC.removeView(_rainbow);
                    _parentC.removeView(_adView);
                    // Clearing the view reference makes changePos return early until the next
                    // render; the container stays GONE until show sets it visible.
                    _adView=null;
                    _rainbow=null;
                    _parentC.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadExpressAd(String adId, int adCount) {
        Log.e("parking_app", "loadExpressAd:"+adId);
        // The express view is requested 280 wide with height 0; the size used for layout is the
        // one reported on render success.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(adCount)
                .setImageAcceptedSize(600, 300)
                .setExpressViewAcceptedSize(280, 0)
                .build();

        _ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load is only logged and leaves the queue as it was; a later checkLoaded
                // or show requests again.
                Log.e("parking_app","loadNativeExpressAd error:"+code+", "+message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // An empty queue takes the delivered list itself; later lists are appended.
                if(_ttAds ==null||_ttAds.size()==0) _ttAds =ads;
                else _ttAds.addAll(_ttAds.size(), ads);
                Log.e("parking_app","onNativeExpressAdLoad:"+ads.size()+ _ttAds.size());
                // Script calls go through evalString on the GL thread, where the Cocos JavaScript
                // engine runs.
                AppActivity._activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.systemEvent.emit('EXPRESS_ADS_LOADED')");
                    }
                });
            }
        });
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("parking_app", "render fail:" + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                Log.e("parking_app", "render suc:" + width+":"+height+","+_parentC.getWidth()+":"+_parentC.getHeight());

                // The view and size are stored right away, before the UI post, so a changePos call
                // can already find the view.
                _adView=view;
                _adWidth=width;
                _adHeight=height;

                AppActivity._activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the previous ad and frame before the new ones are added.
                        _parentC.removeAllViews();

                        DisplayMetrics metrics= new DisplayMetrics();
                        WindowManager wm = (WindowManager)_activity.getSystemService(Context.WINDOW_SERVICE);
                        wm.getDefaultDisplay().getMetrics(metrics);
                        float density=metrics.density;
                        float screenW=_parentC.getWidth()/density;
                        float screenH=_parentC.getHeight()/density;
                        Log.e("parking_app","screen:"+screenW+":"+screenH);

                        float adX=(screenW-_adWidth)/2;
                        float screenRate=_parentC.getWidth()/750.0f;

                        float adY=(_parentC.getHeight()-offsetY*screenRate);

                        Log.e("parking_app","screen:"+adX+":"+adY+":"+screenRate);
                        _adView.setX(adX*density);
                        _adView.setY(adY);

                        // The frame is added first and the ad then inserted at index 0, so the ad
                        // sits beneath the frame in drawing order.
                        addRainbowView(_adView, _adWidth, _adHeight, density, screenW);
                        _parentC.addView(_adView, 0);
                    }
                });
                AppActivity._activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.systemEvent.emit('EXPRESS_ADS_RENDER')");
                    }
                });
            }
        });
    }

    /**
     * Inflates the frame with the container's layout params but unattached, makes it 40 px larger
     * than the ad, centres it on the ad and gives it an animated gradient border.
     */
    private void addRainbowView(View view, float width, float height, float density, float screenW) {
        _rainbow = LayoutInflater.from(_activity.getBaseContext())
                .inflate(R.layout.rainbow_frame, _parentC, false);

        if(_rainbow==null) return;

        ViewGroup.LayoutParams params = _rainbow.getLayoutParams();
        params.height = (int) (height * density) +40;
        params.width = (int) (width* density )+40;
        _rainbow.setLayoutParams(params);

        // With a 1080 px container, a 280 by 100 dp ad and density 3, the frame is 880 by 340 px,
        // X is (1080 - 880) / 2 - 30 = 70 and Y is the ad's Y + 150 - 170 - 30, which is 50 px
        // above the ad.
        _rainbow.setX((_parentC.getWidth()-params.width)/2-10*density);
        _rainbow.setY(view.getY() + height * density / 2 - params.height / 2-density*10);

        _parentC.addView(_rainbow);
        Log.e("parking_app","_rainbow:"+_rainbow.getX()+":"+_rainbow.getY()+":"+_rainbow.getWidth()+":"+_rainbow.getHeight());

        // The gradient border animates over a 2000 ms duration with a stroke width of 20 and a
        // corner radius of 2.
        RainbowDrawable.Builder builder = new RainbowDrawable.Builder();
        builder.setBackgroundColor(Color.parseColor("#01000000"));
        builder.setDuration(2000);
        builder.setRadius(2);
        builder.setStrokeWidth(20);
        builder.setGradientColorAndPosition(new int[]{
                0xffff0000, 0xff00ff00, 0xff0000ff, 0xff00ff00, 0xffff0000},
                new float[]{0.f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f});
        _rainbow.setBackground(builder.build());
    }
}
