// Stand-in for ByteDance's AppLog game reporting: logs what would be reported, under the tag
// "applog".
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i("applog", "onEventRegister " + method + " " + isSuccess);
    }
}
