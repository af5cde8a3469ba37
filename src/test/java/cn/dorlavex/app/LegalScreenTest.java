/*
 * Opens the privacy web screen with a title and an address in its intent. It then checks that the
 * title view shows that title, that the web view was asked to load that address, and that the back
 * control finishes the activity.
 */
package cn.dorlavex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.dorlavex.app.activity.PrivacyWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LegalScreenTest {

    @Test
    public void privacyScreenShowsTitleLoadsUrlAndBackFinishes() {
        // The extra keys must match the ones the activity reads, or the title and the address stay
        // unset.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyWebViewActivity.class)
                .putExtra("extra_title", "隐私政策")
                .putExtra("extra_url", "https://app-index.example/policy.html");
        // setup() takes the activity through create, start and resume, so its views are ready to
        // query.
        ActivityController<PrivacyWebViewActivity> controller =
                Robolectric.buildActivity(PrivacyWebViewActivity.class, intent).setup();
        PrivacyWebViewActivity activity = controller.get();

        assertEquals("隐私政策", ((TextView) activity.findViewById(R.id.privacy_title)).getText().toString());
        WebView web = activity.findViewById(R.id.privacy_web_view);
        // The shadow records the last URL passed to loadUrl; no page is fetched.
        assertEquals("https://app-index.example/policy.html", shadowOf(web).getLastLoadedUrl());

        activity.findViewById(R.id.privacy_back).performClick();
        // isFinishing turns true once finish() has been called, before the activity is destroyed.
        assertTrue(activity.isFinishing());
    }
}
