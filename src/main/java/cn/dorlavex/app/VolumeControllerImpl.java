/*
 * Forwards hardware volume-up and volume-down presses to Flutter while interception is on.
 * startIntercept and stopIntercept flip a single flag that onKeyDown reads on every key event;
 * with the flag off, or for any other key, onKeyDown reports the key as not handled.
 */
package cn.dorlavex.app;

import android.util.Log;
import android.view.KeyEvent;

public class VolumeControllerImpl implements VolumeController.NativeVolumeControllerApi {
    final String TAG = "VolumeControllerImpl";
    private final VolumeController.VolumeListenerApi flutterApi;
    /**
     * Starts false, so volume keys are never forwarded until startIntercept is called.
     */
    private boolean interceptKeyDownEnabled = false;

    public VolumeControllerImpl(VolumeController.VolumeListenerApi flutterApi) {
        this.flutterApi = flutterApi;
    }
    @Override
    public Boolean startIntercept() {
        interceptKeyDownEnabled = true;
        return true;
    }

    @Override
    public Boolean stopIntercept() {
        interceptKeyDownEnabled = false;
        // Like startIntercept, this returns the flag's new value.
        return false;
    }

    /**
     * A true result tells the caller the key was handled here; false leaves the event to normal
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: keyCode=" + keyCode + ", interceptKeyDownEnabled=" + interceptKeyDownEnabled);

        if (interceptKeyDownEnabled) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // The delivery result is ignored because both callbacks are empty, so a failed
                // send to Flutter goes unnoticed.
                flutterApi.onVolumeButton(VolumeController.VolumeButton.UP, new VolumeController.VoidResult() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void error(Throwable error) {

                    }
                });
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                flutterApi.onVolumeButton(VolumeController.VolumeButton.DOWN, new VolumeController.VoidResult() {
                    @Override
                    public void success() {

                    }

                    @Override
                    public void error(Throwable error) {

                    }
                });
                return true;
            }
        }
        return false;
    }
}
