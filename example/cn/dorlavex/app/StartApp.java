/*
 * Runs the app end to end in one Robolectric test and prints what each step gives back. It writes
 * the chosen ad channel into the package metadata, launches the launcher activity, and answers the
 * consent dialog if one shows. It then follows started activities to the FlutterActivity, where
 * DartSide plays Dart: channel calls, platform views and Pigeon messages, printing each reply,
 * started intent, toast and push. The helpers share app, dart and printed, so dart must be set
 * before call, printPushes or patchAndInstall run. settle follows each step so posted work has run
 * before results are read.
 */
package cn.dorlavex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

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
    /**
     * Method channel that most calls in start go through; CONSENT below serves the consent
     * queries.
     */
    private static final String NATIVE = "cn.dorlavex.app/native";
    private static final String CONSENT = "cn.dorlavex.app/privacy_consent";
    /**
     * Prefix of the Pigeon channel names; the helpers append the API name, a dot and the method,
     * as in PIGEON + "NativeBridgeApi.getAppVersion".
     */
    private static final String PIGEON = "dev.flutter.pigeon.dorlavex.";

    private Application app;
    /**
     * Set once the main activity is up; call, printPushes and patchAndInstall all go through it.
     */
    private DartSide dart;
    /**
     * Index of the first entry of dart.pushed not yet printed; printPushes moves it forward so
     * each push is printed once.
     */
    private int printed;

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Integer.getInteger reads the system property -Dchannel and falls back to 1 when it is
        // missing or not a number.
        int channel = Integer.getInteger("channel", 1);
        // The channel goes into the package's metadata before anything launches, so the app finds
        // it when it reads AD_CHANNEL during startup.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("AD_CHANNEL", channel);
        System.out.println("== ad channel " + channel);
        // A device has an ANDROID_ID, which the OAID reader answers with.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c81d4e07b63");
        // Android's part: the user taps the launcher icon.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // launch settles the main looper before returning, so a dialog the splash posts is already
        // showing at the check below.
        Activity splash = launch(launch);
        System.out.println("== launched " + splash.getClass().getSimpleName());
        // getLatestDialog answers null when no dialog was shown, and then the consent steps are
        // skipped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(R.id.privacy_dialog_message);
            System.out.println("consent dialog: " + message.getText());
            // Only the exact value "no" disagrees; an unset property or any other value agrees.
            boolean agree = !"no".equals(System.getProperty("consent"));
            System.out.println("  the user taps " + (agree ? "agree" : "disagree"));
            dialog.findViewById(agree ? R.id.privacy_dialog_agree : R.id.privacy_dialog_disagree).performClick();
            // The click's handlers may post work or start an activity; settling lets that happen
            // before the splash is inspected.
            settle();
            // After a refusal no main activity is reached, so the run prints whether the splash
            // finished and stops.
            if (!agree) {
                System.out.println("== " + splash.getClass().getSimpleName()
                        + (splash.isFinishing() ? " finished" : " still open"));
                return;
            }
        }
        // follow launches each activity started in turn and returns the last; the cast holds only
        // if that one is a FlutterActivity.
        FlutterActivity main = (FlutterActivity) follow(splash);
        // Compares by identity: the same object as the cache entry under
        // FlutterEngineWarmup.ENGINE_ID means the engine was reused, not built anew.
        System.out.println("== on screen: " + main.getClass().getSimpleName() + ", engine "
                + (main.getFlutterEngine() == FlutterEngineCache.getInstance().get(FlutterEngineWarmup.ENGINE_ID)
                ? "warmed by the splash" : "its own"));

        // Dart's part.
        dart = new DartSide(main.getFlutterEngine()).listen("cn.dorlavex.app/interstitial_callback",
                "cn.dorlavex.app/reward_callback", "um_pangle_reward");
        // The slot ids are fetched once up front; the view loop below passes them as each view's
        // codeId.
        @SuppressWarnings("unchecked")
        Map<String, String> slotIds = (Map<String, String>) dart.call(NATIVE, "getAdSlotIds", null);
        // getInviteCode appears twice, so its reply is printed both before and after
        // generateInviteCode.
        for (String method : new String[] {"getAdChannel", "getAdSlotIds", "getInviteCode",
                "generateInviteCode", "getInviteCode", "openPrivacyPolicy", "openUserAgreement",
                "openRewardVideoDemo", "openInterstitialDemo", "showInterstitial"}) {
            call(main, NATIVE, method);
        }
        call(main, CONSENT, "hasPrivacyConsent");
        call(main, CONSENT, "getOaid");

        // Each pair is a platform view type and the key of its slot id in slotIds.
        String[][] views = {{"pangle_banner_view", "banner"}, {"merge_pangle_feed", "feed"},
                {"merge_pangle_interstitial", "interstitial"}, {"merge_pangle_reward", "reward"}};
        // The loop index doubles as the view id, so the four views get the distinct ids 0 to 3.
        for (int id = 0; id < views.length; id++) {
            String type = views[id][0];
            Map<String, Object> params = new HashMap<>();
            params.put("codeId", slotIds.get(views[id][1]));
            params.put("height", 60);
            View view = dart.createView(type, id, params);
            settle();
            System.out.println("view " + type + " -> " + describe(view));
            // Prints only the pushes this view added, since printed already covers the earlier
            // ones.
            printPushes();
        }

        nativeBridge(main);
        volumeKeys(main);
        patchAndInstall(main);

        call(main, NATIVE, "exitApp");
        // Prints what the app logged under this tag over the whole run.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMUnionSdk")) {
            System.out.println("  log " + item.tag + ": " + item.msg);
        }

        // A second launch, in a new process: consent is stored, so the splash goes straight on.
        FlutterEngineCache.getInstance().clear();
        // Clearing the recorded dialogs means a non-null answer below can only come from the
        // second launch.
        ShadowDialog.reset();
        main = (FlutterActivity) follow(launch(launch));
        System.out.println("== second launch: consent dialog "
                + (ShadowDialog.getLatestDialog() == null ? "not shown" : "shown")
                + ", on screen: " + main.getClass().getSimpleName());
        // A fresh DartSide for the new engine, this time without callback listeners.
        dart = new DartSide(main.getFlutterEngine());
        call(main, NATIVE, "withdrawPrivacyConsent");
        call(main, CONSENT, "hasPrivacyConsent");
    }

    /** Dart calls the NativeBridge API; what the app answers, shows and pushes back is printed. */
    private void nativeBridge(FlutterActivity main) {
        BinaryMessenger messenger = main.getFlutterEngine().getDartExecutor().getDartMessenger();
        for (String method : new String[] {"onRewardClosed", "onRewardEarned", "onRewardFailed"}) {
            // A handler is registered for each FlutterBridgeApi method before any call, so pushes
            // back to Dart are printed; the empty list is the success reply Pigeon expects for a
            // void call (a reply with more than one element is read as an error).
            new BasicMessageChannel<Object>(messenger, PIGEON + "FlutterBridgeApi." + method,
                    StandardMessageCodec.INSTANCE).setMessageHandler((message, reply) -> {
                        System.out.println("  pushed to Dart: FlutterBridgeApi." + method + " " + message);
                        reply.reply(new ArrayList<>());
                    });
        }
        ViewGroup content = main.findViewById(android.R.id.content);
        for (String method : new String[] {"getAppVersion", "hasPrivacyConsent", "showBannerAd",
                "showNativeFeedAd", "showRewardVideoAd"}) {
            // Each NativeBridgeApi method is sent with no arguments, and its reply is printed from
            // the callback.
            new BasicMessageChannel<Object>(messenger, PIGEON + "NativeBridgeApi." + method,
                    StandardMessageCodec.INSTANCE).send(null, reply -> System.out.println(method + " -> " + reply));
            // Settling lets the reply arrive and any view the method added be laid out before the
            // check below.
            settle();
            if (method.startsWith("show")) {
                // A show method is taken to have appended its view last, so the last child of the
                // content is described, along with whether its gravity is BOTTOM.
                View last = content.getChildAt(content.getChildCount() - 1);
                boolean bottom = ((FrameLayout.LayoutParams) last.getLayoutParams()).gravity == Gravity.BOTTOM;
                System.out.println("  MainActivity's content (" + content.getChildCount() + " views) ends with "
                        + describe(last) + (bottom ? " at the bottom" : ""));
            }
        }
    }

    /** Dart's volume controller intercepts the keys; the user presses volume up. */
    private void volumeKeys(FlutterActivity main) {
        BinaryMessenger messenger = main.getFlutterEngine().getDartExecutor().getDartMessenger();
        // The listener is registered first so that a volume press forwarded while interception is
        // on gets printed.
        new BasicMessageChannel<Object>(messenger, PIGEON + "VolumeListenerApi.onVolumeButton",
                StandardMessageCodec.INSTANCE).setMessageHandler((message, reply) -> {
                    System.out.println("  pushed to Dart: onVolumeButton " + message + " (0 = UP, 1 = DOWN)");
                    reply.reply(new ArrayList<>());
                });
        for (String method : new String[] {"startIntercept", "stopIntercept"}) {
            new BasicMessageChannel<Object>(messenger, PIGEON + "NativeVolumeControllerApi." + method,
                    StandardMessageCodec.INSTANCE).send(null, reply -> System.out.println(method + " -> " + reply));
            // The same key press is sent after startIntercept and again after stopIntercept; the
            // consumed flag shows whether interception was active.
            boolean consumed = main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            System.out.println("  volume-up key " + (consumed ? "consumed" : "passed to the system"));
        }
    }

    /** A bsdiff patch of the app's own package file is applied, and the result opened for install. */
    private void patchAndInstall(Activity main) throws Exception {
        File dir = new File(app.getCacheDir(), "update");
        dir.mkdirs();
        // The target starts as a copy of the app's own package file.
        byte[] target = Files.readAllBytes(new File(app.getPackageCodePath()).toPath());
        // XOR changes the middle byte, so the target differs from the package file in exactly that
        // byte.
        target[target.length / 2] ^= 0x5a;
        File targetFile = new File(dir, "target.apk");
        Files.write(targetFile.toPath(), target);
        File patch = new File(dir, "update.patch");
        // Runs the bsdiff program from the path to write a patch from the package file to the
        // target; waitFor blocks until it exits.
        new ProcessBuilder("bsdiff", app.getPackageCodePath(), targetFile.getPath(), patch.getPath())
                .inheritIO().start().waitFor();
        File out = new File(dir, "new.apk");
        // The second name is never created, so its reply shows how applyPatch answers a missing
        // patch file.
        for (File patchFile : new File[] {patch, new File(dir, "missing.patch")}) {
            Map<String, Object> args = new HashMap<>();
            args.put("patchPath", patchFile.getPath());
            args.put("outputPath", out.getPath());
            System.out.println("applyPatch " + patchFile.getName() + " -> "
                    + dart.call("cn.dorlavex.app/apk_patch", "applyPatch", args));
        }
        // The output is compared byte by byte with the target the patch was made from.
        System.out.println("  new.apk equals the target: "
                + Arrays.equals(target, Files.readAllBytes(out.toPath())));

        Map<String, Object> args = Collections.singletonMap("localPath", out.getPath());
        System.out.println("open (no install permission) -> " + dart.call("cn.dorlavex.app/apk_open", "open", args));
        // Without install permission, the intent started for a result (if any) is printed.
        System.out.println("  started for a result: " + shadowOf(main).getNextStartedActivity());
        // Allowing installs in the shadow package manager lets the second open take its other
        // path.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        System.out.println("open (the user allowed installs) -> " + dart.call("cn.dorlavex.app/apk_open", "open", args));
        System.out.println("  started: " + shadowOf(main).getNextStartedActivity());
    }

    /** Starts the activity the intent names, as Android would, and runs what it posts. */
    private static Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and the rest of its start, as a
        // real launch would.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts every activity that the activity starts in turn; answers the last. */
    private static Activity follow(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // launched once; the chain stops at the first activity that starts none.
        return next == null ? activity : follow(launch(next));
    }

    private void call(Activity main, String channel, String method) throws Exception {
        Object reply = dart.call(channel, method, null);
        System.out.println(method + " -> " + reply);
        Intent started = shadowOf(main).getNextStartedActivity();
        // An intent without a component (an implicit one) is only printed, since launch needs a
        // class name to build.
        if (started != null && started.getComponent() == null) {
            System.out.println("  started " + started);
        } else if (started != null) {
            Activity screen = follow(launch(started));
            System.out.println("  opened " + screen.getClass().getSimpleName()
                    + (started.getExtras() == null ? "" : " " + started.getExtras())
                    + (screen.isFinishing() ? ", finished" : ""));
        }
        settle();
        // The toast is reset after printing, so a later call does not report it again.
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
        // Advancing the main looper by ten seconds runs everything posted, delayed ones included,
        // up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /**
     * Builds a one-line tree: the class name, the text for a TextView, and the children in
     * brackets for a ViewGroup, as in FrameLayout[TextView "Ad"].
     */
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
