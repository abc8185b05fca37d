// Stand-in for Pangle's native express ad: its view is blank; render answers render success with
// the accepted size in dp (the height from the image's aspect when the slot leaves it 0), and an
// interaction ad shows once shown; all on the main looper.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class TTNativeExpressAd {
    private static final int INTERACTION_TYPE_BROWSER = 2;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View view;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        width = slot.expressWidth;
        height = slot.expressHeight > 0 || slot.imageWidth == 0
                ? slot.expressHeight : width * slot.imageHeight / slot.imageWidth;
        float density = context.getResources().getDisplayMetrics().density;
        view = new FrameLayout(context);
        view.setLayoutParams(new FrameLayout.LayoutParams((int) (width * density), (int) (height * density)));
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored, so no download progress is ever reported.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public int getInteractionType() {
        // Fixed at browser here; the SDK's value depends on the ad served.
        return INTERACTION_TYPE_BROWSER;
    }

    public void render() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Render always succeeds here and never calls onRenderFail.
                listener.onRenderSuccess(view, width, height);
            }
        });
    }

    public void showInteractionExpressAd(Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(view, INTERACTION_TYPE_BROWSER);
            }
        });
    }

    public void destroy() {
        ((FrameLayout) view).removeAllViews();
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
