// Stand-in for Pangle's SDK configuration.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    String appId;

    /**
     * Only appId here; Pangle's builder takes more, such as appName.
     */
    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
