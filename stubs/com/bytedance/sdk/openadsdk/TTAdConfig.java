// Stand-in for the Pangle (CSJ) SDK's init settings (the stand-in reads none of them).
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    private TTAdConfig() {
    }

    public static final class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder themeStatus(int themeStatus) {
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            return this;
        }

        public Builder customController(TTCustomController customController) {
            return this;
        }

        /**
         * The config built here holds no settings, unlike Pangle's, which carries the app id and
         * the rest to init.
         */
        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
