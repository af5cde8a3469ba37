/*
 * Shows a titled page with a back button and a WebView that loads the address passed in the
 * Intent, using the same layout and view ids as the privacy screen. onCreate reads the title and
 * URL extras, then configures and loads the WebView. onDestroy stops and destroys it.
 */
package cn.dorlavex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.dorlavex.app.R;

public class UserAgreementWebViewActivity extends Activity {
    /**
     * Both key strings equal those in PrivacyWebViewActivity, so an Intent built with either
     * class's constants carries the same extras.
     */
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_URL = "extra_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_webview);

        TextView title = findViewById(R.id.privacy_title);
        View back = findViewById(R.id.privacy_back);
        WebView webView = findViewById(R.id.privacy_web_view);

        String passedTitle = getIntent().getStringExtra(EXTRA_TITLE);
        String url = getIntent().getStringExtra(EXTRA_URL);

        // A missing or empty title extra falls back to the same fixed default heading as the
        // privacy screen.
        title.setText(TextUtils.isEmpty(passedTitle) ? "协议详情" : passedTitle);
        back.setOnClickListener(v -> finish());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // With a null or empty URL nothing is loaded and the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is looked up again by id, because no field holds it from onCreate.
        WebView webView = findViewById(R.id.privacy_web_view);
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
