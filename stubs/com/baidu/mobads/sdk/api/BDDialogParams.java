// Stand-in for the Baidu ad SDK's download dialog settings (the stand-in downloads nothing).
package com.baidu.mobads.sdk.api;

public final class BDDialogParams {
    private BDDialogParams() {
    }

    public static final class Builder {
        public Builder setDlDialogType(int type) {
            return this;
        }

        public Builder setDlDialogAnimStyle(int style) {
            return this;
        }

        public BDDialogParams build() {
            return new BDDialogParams();
        }
    }
}
