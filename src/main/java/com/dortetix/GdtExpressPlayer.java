/*
 * Preloads native express ads into a queue and shows one at a time inside a caller-supplied
 * RelativeLayout, placed from a game-side vertical value and framed by an animated rainbow border.
 * The constructor requests one ad from each of two placements; onADLoaded appends the results to
 * _gdtAds and emits EXPRESS_ADS_LOADED to the Cocos JavaScript side. show pops the front of the
 * queue and renders it, and onRenderSuccess positions it, adds the border and emits
 * EXPRESS_ADS_RENDER. hide removes and destroys the current view. _adView and _gdtAds are shared
 * between SDK callbacks and UI-thread runnables.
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

import com.dortetix.parking.R;
import com.dortetix.ui.RainbowDrawable;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class GdtExpressPlayer implements NativeExpressAD.NativeExpressADListener {
	private Activity _activity;
	private RelativeLayout _parentC;
	private View _container;
	private View _rainbow;

	/**
	 * Queue of loaded but unshown ads; the first non-empty batch becomes the list itself and later
	 * batches are appended to it.
	 */
	private List<NativeExpressADView> _gdtAds;
	private NativeExpressADView _adView;

	/**
	 * Vertical position in a 750-unit-wide design space, turned into pixels in onRenderSuccess.
	 */
	private float offsetY = 0;
	private float _adWidth = 0;
	private float _adHeight = 0;
	private long startTime = 0;

	/**
	 * root must be a RelativeLayout, since it is cast to one.
	 */
	public GdtExpressPlayer(Activity activity, ViewGroup root) {
		_activity = activity;
		_parentC = (RelativeLayout) root;
		loadExpressAd(GdtAdPlayer.EXPRESS_ID1, 1);
		loadExpressAd(GdtAdPlayer.EXPRESS_ID2, 1);
	}

	/**
	 * _adView is only set by show or onRenderSuccess, so before the first ad is shown this returns
	 * false and requests two more loads on every call.
	 */
	public Boolean checkLoaded() {
		if (_adView == null || _gdtAds == null || _gdtAds.size() < 1) {
			loadExpressAd(GdtAdPlayer.EXPRESS_ID1, 1);
			loadExpressAd(GdtAdPlayer.EXPRESS_ID2, 1);
			return false;
		}
		return true;
	}

	public void show(float y) {
		Log.e("parking_app","GdtExpressPlayer:show");
		offsetY = y;
		// Requests more ads when fewer than three are queued, but still goes on to show from
		// whatever is already there.
		if (_adView == null || _gdtAds == null || _gdtAds.size() < 3) {
			Log.e("parking_app","GdtExpressPlayer:show2:");
			loadExpressAd(GdtAdPlayer.EXPRESS_ID1, 1);
			loadExpressAd(GdtAdPlayer.EXPRESS_ID2, 1);
		}
		// Loads are asynchronous, so a call made before any batch has arrived shows nothing.
		if (_gdtAds == null) {
			return;
		}
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_parentC != null) {
					_parentC.setVisibility(View.VISIBLE);
				}
				if (_gdtAds.size() > 0) {
					if (_adView != null) {
						_adView.destroy();
					}
					// The previous view is destroyed before the next one is taken from the front
					// of the queue.
					_adView = _gdtAds.remove(0);
					startTime = System.currentTimeMillis();
					// render is asynchronous; positioning happens in onRenderSuccess, and a
					// failure only logs in onRenderFail.
					_adView.render();
					Log.e("parking_app","GdtExpressPlayer:show3:"+_gdtAds.size());
				}
			}
		});
	}

	public void changePos(float y) {
		Log.e("parking_app","GdtExpressPlayer:changePos"+y);
	}

	public void hide() {
		Log.e("parking_app","GdtExpressPlayer:hide");
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Does nothing while no ad view exists; otherwise it drops both the ad and its
				// border and hides the parent.
				if (_parentC != null && _adView != null) {
					_parentC.removeView(_rainbow);
					_parentC.removeView(_adView);
					_adView.destroy();
					_adView = null;
					_rainbow = null;
					_parentC.setVisibility(View.GONE);
				}
			}
		});
	}

	private void loadExpressAd(final String posId, int loadFlag) {
		Log.e("parking_app","gdt loadExpressAd:"+posId);
		// The requested size of 280 x 214 dp must match the _adWidth and _adHeight values set in
		// onRenderSuccess.
		NativeExpressAD nativeExpressAD = new NativeExpressAD(_activity, new ADSize(280, 214), GdtAdPlayer.APP_ID, posId, this);
		VideoOption videoOption = new VideoOption.Builder()
				.setAutoPlayPolicy(0)
				.setAutoPlayMuted(true)
				.build();
		nativeExpressAD.setVideoOption(videoOption);
		// Each call asks for a single ad.
		nativeExpressAD.loadAD(1);
	}

	private void addRainbowView(View view, float adWidth, float adHeight, float dpi, float screenW) {
		// Inflated without attaching so the parent supplies layout params, which are resized below
		// before the view is added.
		_rainbow = LayoutInflater.from(this._activity.getBaseContext()).inflate(R.layout.rainbow_frame, _parentC, false);
		if (_rainbow == null) {
			return;
		}
		ViewGroup.LayoutParams rlp = _rainbow.getLayoutParams();
		float vHeight = adHeight * dpi;
		// The frame is the ad size in pixels plus 40 px each way; with density 3 that is 280 * 3 +
		// 40 = 880 px wide and 214 * 3 + 40 = 682 px high.
		rlp.height = (int) vHeight + 40;
		rlp.width = (int) (adWidth * dpi) + 40;
		_rainbow.setLayoutParams(rlp);
		// On a 1080 px parent with density 3: (1080 - 880) / 2 - 30 = 70 px; the y value lands at
		// the ad's y + 321 - 341 - 30 = ad y - 50 px.
		_rainbow.setX((_parentC.getWidth() - rlp.width) / 2 - 10 * dpi);
		_rainbow.setY(view.getY() + vHeight / 2 - rlp.height / 2 - 10 * dpi);

		// Added after the ad, which sits at index 0, so the border draws on top of it.
		_parentC.addView(_rainbow);
		Log.e("parking_app", "_rainbow:" + _rainbow.getX()+":"+_rainbow.getY()+":"+_rainbow.getWidth()+":"+_rainbow.getHeight());

		RainbowDrawable.Builder builder = new RainbowDrawable.Builder();
		builder.setBackgroundColor(Color.parseColor("#01000000"));
		builder.setDuration(2000);
		builder.setRadius(2);
		builder.setStrokeWidth(20);
		// 渐变色
		builder.setGradientColorAndPosition(
				new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.GREEN, Color.RED},
				new float[]{0f, 0.2f, 0.4f, 0.6f, 0.8f, 1f});
		_rainbow.setBackground(builder.build());
	}

	/**
	 * Only logs; no new load is requested here.
	 */
	@Override
	public void onNoAD(AdError adError) {
		Log.i(
				"AD_DEMO", String.format("onADError, error code: %d, error msg: %s",
						adError.getErrorCode(), adError.getErrorMsg()));

	}

	@Override
	public void onADLoaded(List<NativeExpressADView> ads) {
		Log.i("parking_app", "onADLoaded: " + ads.size());
		if (ads == null || ads.size() == 0) {
			return;
		}

		// A null or empty queue is replaced by the SDK's list; otherwise the batch is added at the
		// end.
		if (_gdtAds == null || _gdtAds.size() == 0) {
			_gdtAds = ads;
		} else {
			_gdtAds.addAll(_gdtAds.size(), ads);
		}

		Log.e("parking_app","onNativeExpressAdLoad:"+ads.size()+_gdtAds.size());
		// The event is run on the GL thread, where the Cocos JavaScript bridge is called.
		AppActivity._activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("cc.systemEvent.emit('EXPRESS_ADS_LOADED')");
			}
		});
	}

	@Override
	public void onRenderFail(NativeExpressADView adView) {
		Log.i("parking_app", "onRenderFail");
	}

	@Override
	public void onRenderSuccess(NativeExpressADView ad) {
		Log.i("parking_app", "onRenderSuccess");
		_adView = ad;
		AppActivity._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clearing the parent first drops any earlier ad and border, so only one pair is
				// shown.
				_parentC.removeAllViews();
				_parentC.addView(_adView, 0);

				Log.e("parking_app","render suc:"+_adView.getWidth()+":"+_adView.getHeight()+","+_parentC.getWidth()+":"+_parentC.getHeight());
				_adWidth = 280;
				_adHeight = 214;

				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager wm = (WindowManager) _activity.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(metrics);
				float dpi = metrics.density;
				float screenW = _parentC.getWidth() / dpi;
				float screenH = _parentC.getHeight() / dpi;
				Log.e("parking_app","screen:"+screenW+":"+screenH);
				// Horizontal offset in dp that centres the ad: a 1080 px parent at density 3 is
				// 360 dp, giving (360 - 280) / 2 = 40 dp, set below as 120 px.
				float adW = (screenW - _adWidth) / 2;
				// Pixel y for the ad's top, with offsetY counted up from the bottom: a 1080 x 1920
				// parent and offsetY 600 give 1920 - 600 * 1.44 = 1056 px.
				float adH = _parentC.getHeight() - offsetY * (_parentC.getWidth() / 750f);
				float screenRate = _parentC.getWidth() / 750f;
				Log.e("parking_app","screen:"+adW+":"+adH+":"+screenRate);
				_adView.setX(adW * dpi);
				_adView.setY(adH);
				// The border is added after the ad has its position, since it reads the ad's y.
				addRainbowView(_adView, _adWidth, _adHeight, dpi, screenW);

			}
		});
		// Posted at once, without waiting for the UI-thread placement above.
		AppActivity._activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("cc.systemEvent.emit('EXPRESS_ADS_RENDER')");
			}
		});
	}

	@Override
	public void onADExposure(NativeExpressADView adView) {
		Log.i("parking_app", "onADExposure");
	}

	@Override
	public void onADClicked(NativeExpressADView adView) {
		Log.i("parking_app", "onADClicked");
	}

	@Override
	public void onADClosed(NativeExpressADView adView) {
		Log.i("parking_app", "onADClosed");
		// Hiding also destroys the view, so the next show takes a new one from the queue.
		hide();
	}

	@Override
	public void onADLeftApplication(NativeExpressADView adView) {
		Log.i("parking_app", "onADLeftApplication");
	}

	@Override
	public void onADOpenOverlay(NativeExpressADView adView) {
		Log.i("parking_app", "onADOpenOverlay");
	}

	@Override
	public void onADCloseOverlay(NativeExpressADView adView) {
		Log.i("parking_app", "onADCloseOverlay");
	}
}
