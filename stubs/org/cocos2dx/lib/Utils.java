// Stand-in for the Cocos2d-x engine's Utils: hides the navigation bar of the running activity.
package org.cocos2dx.lib;

import android.view.View;

public class Utils {
    public static void hideVirtualButton() {
        final View decorView = Cocos2dxActivity.sContext.getWindow().getDecorView();
        Cocos2dxActivity.sContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }
}
