/*
 * Calls the NativeBridge host API of MainActivity's engine over raw Pigeon message channels and
 * hears the FlutterBridgeApi reward callbacks that the app sends back. launch builds the activity
 * and puts a handler on three callback methods, each logging to heard. hostCall sends a null
 * message to one NativeBridgeApi method and idles the main looper so the reply arrives. Pigeon
 * replies are lists: a one-element list wraps the return value, so [null] is the reply of a void
 * method.
 */
package cn.dorlavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dorlavex.app.config.PrivacyConsentManager;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The NativeBridge Pigeon API on MainActivity's engine, driven from the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
    /**
     * The full channel name is this prefix, then the API name, a dot and the method, such as
     * "dev.flutter.pigeon.dorlavex.NativeBridgeApi.showBannerAd".
     */
    private static final String API = "dev.flutter.pigeon.dorlavex.";

    private MainActivity main;
    private BinaryMessenger dart;
    /**
     * JUnit makes a new test instance per test, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    private void launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = main.getFlutterEngine().getDartExecutor().getDartMessenger();
        // The handlers are registered after setup, so only callbacks sent after launch are heard.
        for (String method : new String[] {"onRewardClosed", "onRewardEarned", "onRewardFailed"}) {
            new BasicMessageChannel<Object>(dart, API + "FlutterBridgeApi." + method, StandardMessageCodec.INSTANCE)
                    .setMessageHandler((message, reply) -> {
                        heard.add(method + " " + message);
                        // An empty list answers a void Pigeon call with success.
                        reply.reply(new ArrayList<>());
                    });
        }
    }

    @Test
    public void repliesAdsAndRewardReachDart() {
        // Consent is stored before launch so hasPrivacyConsent answers [true].
        PrivacyConsentManager.setUserAgreed(RuntimeEnvironment.getApplication(), true);
        launch();
        assertEquals(Collections.singletonList("1.0.0"), hostCall("getAppVersion"));
        assertEquals(Collections.singletonList(true), hostCall("hasPrivacyConsent"));

        assertEquals(Collections.singletonList(null), hostCall("showBannerAd"));
        ViewGroup content = main.findViewById(android.R.id.content);
        // The banner is taken to be the last child added to the content frame.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals("Ad", ((TextView) ((ViewGroup) banner).getChildAt(0)).getText().toString());
        // The feed slot takes the banner's place.
        int children = content.getChildCount();
        // An unchanged child count, with a different last child, shows the feed replaced the
        // banner rather than being added next to it.
        hostCall("showNativeFeedAd");
        assertEquals(children, content.getChildCount());
        assertNotSame(banner, content.getChildAt(children - 1));

        hostCall("showRewardVideoAd");
        // Order matters: the reward with its arguments [reward, 1] comes first, then the close
        // with null arguments.
        assertEquals(Arrays.asList("onRewardEarned [reward, 1]", "onRewardClosed null"), heard);
    }

    @Test
    public void aFailedRewardLoadReachesDartWithItsReason() {
        // With no active network info the reward load fails instead of showing.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        launch();
        hostCall("showRewardVideoAd");
        // The failure reason arrives as the single argument.
        assertEquals(Collections.singletonList("onRewardFailed [no network]"), heard);
    }

    private Object hostCall(String method) {
        Object[] reply = new Object[1];
        // A null message calls a method that takes no arguments; the callback stores whatever
        // reply comes back.
        new BasicMessageChannel<Object>(dart, API + "NativeBridgeApi." + method, StandardMessageCodec.INSTANCE)
                .send(null, r -> reply[0] = r);
        // The reply may be posted to the main looper, so ten seconds of virtual time are run
        // before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return reply[0];
    }
}
