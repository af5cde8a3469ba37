package cn.dorlavex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does Android's part (launches the launcher activity, starts what the app starts) and
 * Dart's part (calls the app's channels, creates its platform views), and prints what comes back.
 * Run: mvn -B -ntp -q test -Pstart -Dchannel=1   (1 CSJ/Pangle, 2 GDT, 3 Baidu, other Umeng);
 * -Dconsent=no taps "disagree" in the consent dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final String NATIVE = "cn.dorlavex.app/native";
    private static final String CONSENT = "cn.dorlavex.app/privacy_consent";

    private Application app;
    private DartSide dart;
    private int printed;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        int channel = Integer.getInteger("channel", 1);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("AD_CHANNEL", channel);
        System.out.println("== ad channel " + channel);
        // A device has an ANDROID_ID, which the OAID reader answers with.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c81d4e07b63");
        // Android's part: the user taps the launcher icon.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(launch);
        System.out.println("== launched " + splash.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(R.id.privacy_dialog_message);
            System.out.println("consent dialog: " + message.getText());
            boolean agree = !"no".equals(System.getProperty("consent"));
            System.out.println("  the user taps " + (agree ? "agree" : "disagree"));
            dialog.findViewById(agree ? R.id.privacy_dialog_agree : R.id.privacy_dialog_disagree).performClick();
            settle();
            if (!agree) {
                System.out.println("== " + splash.getClass().getSimpleName()
                        + (splash.isFinishing() ? " finished" : " still open"));
                return;
            }
        }
        FlutterActivity main = (FlutterActivity) follow(splash);
        System.out.println("== on screen: " + main.getClass().getSimpleName() + ", engine "
                + (main.getFlutterEngine() == FlutterEngineCache.getInstance().get(FlutterEngineWarmup.ENGINE_ID)
                ? "warmed by the splash" : "its own"));

        // A second launch: consent is stored, so the splash goes straight on.
        ShadowDialog.reset();
        Activity again = follow(launch(launch));
        System.out.println("== second launch: consent dialog "
                + (ShadowDialog.getLatestDialog() == null ? "not shown" : "shown")
                + ", on screen: " + again.getClass().getSimpleName());

        // Dart's part.
        dart = new DartSide(main.getFlutterEngine()).listen("cn.dorlavex.app/interstitial_callback",
                "cn.dorlavex.app/reward_callback", "um_pangle_reward");
        @SuppressWarnings("unchecked")
        Map<String, String> slotIds = (Map<String, String>) dart.call(NATIVE, "getAdSlotIds", null);
        for (String method : new String[] {"getAdChannel", "getAdSlotIds", "getInviteCode",
                "generateInviteCode", "getInviteCode", "openPrivacyPolicy", "openUserAgreement",
                "openRewardVideoDemo", "openInterstitialDemo", "showInterstitial"}) {
            call(main, NATIVE, method);
        }
        call(main, CONSENT, "hasPrivacyConsent");
        call(main, CONSENT, "getOaid");

        String[][] views = {{"pangle_banner_view", "banner"}, {"merge_pangle_feed", "feed"},
                {"merge_pangle_interstitial", "interstitial"}, {"merge_pangle_reward", "reward"}};
        for (int id = 0; id < views.length; id++) {
            String type = views[id][0];
            Map<String, Object> params = new HashMap<>();
            params.put("codeId", slotIds.get(views[id][1]));
            params.put("height", 60);
            View view = dart.createView(type, id, params);
            settle();
            System.out.println("view " + type + " -> " + describe(view));
            printPushes();
        }

        call(main, NATIVE, "withdrawPrivacyConsent");
        call(main, CONSENT, "hasPrivacyConsent");
        call(main, NATIVE, "exitApp");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMUnionSdk")) {
            System.out.println("  log " + item.tag + ": " + item.msg);
        }
    }

    /** Starts the activity the intent names, as Android would, and runs what it posts. */
    private static Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts every activity that the activity starts in turn; answers the last. */
    private static Activity follow(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? activity : follow(launch(next));
    }

    private void call(Activity main, String channel, String method) throws Exception {
        Object reply = dart.call(channel, method, null);
        System.out.println(method + " -> " + reply);
        Intent started = shadowOf(main).getNextStartedActivity();
        if (started != null) {
            Activity screen = follow(launch(started));
            System.out.println("  opened " + screen.getClass().getSimpleName()
                    + (started.getExtras() == null ? "" : " " + started.getExtras())
                    + (screen.isFinishing() ? ", finished" : ""));
        }
        settle();
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        printPushes();
    }

    private void printPushes() {
        for (; printed < dart.pushed.size(); printed++) {
            System.out.println("  pushed to Dart: " + dart.pushed.get(printed));
        }
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private static String describe(View view) {
        if (view == null) {
            return "none";
        }
        StringBuilder text = new StringBuilder(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            text.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            text.append('[');
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(i == 0 ? "" : ", ").append(describe(group.getChildAt(i)));
            }
            text.append(']');
        }
        return text.toString();
    }
}
