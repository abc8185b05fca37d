package com.dortetix;

import android.app.Activity;
import android.view.ViewGroup;

/** An ad SDK's player, which AdsPlayer picks by the SDK's name; what an SDK lacks does nothing. */
public interface AdBackend {
    /**
     * Called once per backend, from the AdsPlayer constructor, with the full-size overlay that all
     * backends share.
     */
    void init(Activity activity, AdsPlayer player, ViewGroup container);
    void loadVideo(int positionId, int count, String codes);
    void showAVideo(String vid);
    void ignoreVideo(String vid);
    void showBanner();
    void closeBanner();
    void removeBanner();
    void loadIntersti();
    void showIntersti();
    void removeIntersti();
    void showExpress(float offset);
    void hideExpress();
    void changeExpressPos(float offset);
    boolean checkLoadedExpress();
}
