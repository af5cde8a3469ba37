// Stand-in for the Baidu ad SDK's init: init succeeds and reports it on the main looper.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public final class BDAdConfig {
    private final BDAdInitListener listener;

    private BDAdConfig(BDAdInitListener listener) {
        this.listener = listener;
    }

    /** Collects nothing here, so there is nothing to prepare before consent. */
    public void preInit() {
    }

    public void init() {
        StandIn.initialized = true;
        if (listener != null) {
            StandIn.post(listener::success);
        }
    }

    public interface BDAdInitListener {
        void success();

        void fail();
    }

    public static final class Builder {
        private BDAdInitListener listener;

        public Builder setAppName(String appName) {
            return this;
        }

        public Builder setAppsid(String appsid) {
            return this;
        }

        public Builder setBDAdInitListener(BDAdInitListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDialogParams(BDDialogParams params) {
            return this;
        }

        public Builder setWXAppid(String wxAppId) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(listener);
        }
    }
}
