package cn.dorlavex.app.patch;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.dorlavex.app.DartSide;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApkOpenChannelTest {
    private static final String CHANNEL = "cn.dorlavex.app/apk_open";

    @Test
    public void openOfAMissingFileAnswersFalse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlutterEngine engine = new FlutterEngine(activity);
        ApkOpenChannel.register(engine, activity);

        assertEquals(false, new DartSide(engine).call(CHANNEL, "open",
                Collections.singletonMap("localPath", "/no/such/app.apk")));
    }
}
