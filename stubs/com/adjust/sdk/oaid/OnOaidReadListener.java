// Stand-in for Adjust's OAID reader listener.
package com.adjust.sdk.oaid;

public interface OnOaidReadListener {
    void onOaidRead(String oaid);

    void onFail(String message);
}
