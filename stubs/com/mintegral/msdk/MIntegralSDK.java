// Stand-in for the Mintegral SDK's entry.
package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> config = new HashMap<String, String>();
        config.put("appId", appId);
        config.put("appKey", appKey);
        return config;
    }

    /**
     * Does nothing here.
     */
    public void init(Map<String, String> config, Context context) {
    }
}
