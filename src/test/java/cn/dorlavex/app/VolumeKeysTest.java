/*
 * Checks the volume-key Pigeon API of MainActivity. After startIntercept, volume key presses are
 * consumed and sent to Dart as onVolumeButton messages; other keys are not consumed, and after
 * stopIntercept nothing more is sent. A Flutter-side handler records each message, and hostCall
 * sends to the NativeVolumeControllerApi methods.
 */
package cn.dorlavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The volume-key Pigeon API on MainActivity's engine, driven from the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class VolumeKeysTest {
    private static final String API = "dev.flutter.pigeon.dorlavex.";

    @Test
    public void volumeKeysReachDartOnlyWhileIntercepted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger dart = main.getFlutterEngine().getDartExecutor().getDartMessenger();
        List<Object> heard = new ArrayList<>();
        // Each message is the Pigeon argument list, [0] for volume up and [1] for volume down.
        new BasicMessageChannel<Object>(dart, API + "VolumeListenerApi.onVolumeButton", StandardMessageCodec.INSTANCE)
                .setMessageHandler((message, reply) -> {
                    heard.add(message);
                    // An empty list completes the void Flutter call.
                    reply.reply(new ArrayList<>());
                });

        // The reply [true] reports interception switched on.
        assertEquals(Collections.singletonList(true), hostCall(dart, "startIntercept"));
        // true means the activity consumed the key instead of passing it on.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // Non-volume keys are left unhandled even while intercepting.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(List.of(List.of(0), List.of(1)), heard);

        // The reply [false] reports interception switched off.
        assertEquals(Collections.singletonList(false), hostCall(dart, "stopIntercept"));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Still two: the press after stop reached Dart no more.
        assertEquals(2, heard.size());
    }

    /**
     * The looper is not idled, so this reads only a reply given during send; a reply posted for
     * later would read as null.
     */
    private static Object hostCall(BinaryMessenger dart, String method) {
        Object[] reply = new Object[1];
        new BasicMessageChannel<Object>(dart, API + "NativeVolumeControllerApi." + method, StandardMessageCodec.INSTANCE)
                .send(null, r -> reply[0] = r);
        return reply[0];
    }
}
