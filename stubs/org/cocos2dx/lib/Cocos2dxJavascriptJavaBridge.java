// Stand-in for the Cocos2d-x engine's script bridge: there is no script engine here, so each
// script line that Java sends to the game is written to the log under the tag TAG.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "evalString";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 1;
    }
}
