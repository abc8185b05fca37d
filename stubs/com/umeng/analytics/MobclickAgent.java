// Stand-in for the Umeng analytics SDK: logs what would be reported, under the tag "umeng".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        Log.i("umeng", "onEvent " + eventId);
    }

    public static void onProfileSignIn(String provider) {
        Log.i("umeng", "onProfileSignIn " + provider);
    }
}
