/*
 * Robolectric tests that drive the ad tools activity through ToolsScreen, one tab at a time: basic
 * info, status groups, logs and ad config. setUp sends reports to a local address where nothing
 * listens, points uploads at a fresh temporary folder, clears the SDK version override, and resets
 * the debug and logout flags and the privacy consent. Each test opens a new screen after seeding
 * any state it needs. It then taps views and checks the shown text, the "ad_tools" preferences,
 * files on disk, toasts, the clipboard or the next started Intent.
 */
package com.baidu.mobads.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.quatatix.sdk.config.BaiduAdSdkManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ads.ui.ReflectUtil;
import sdkbridge.AdToolsHelper;

@RunWith(RobolectricTestRunner.class)
public class AdToolsActivityTest {
    /**
     * Built once for the whole class; closedAddress binds a server socket to port 0, reads the
     * port it got and closes the socket before returning, so the address has no listener.
     */
    private static String reportUrl;
    @Rule
    public TemporaryFolder store = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @BeforeClass
    public static void closedReportAddress() throws Exception {
        // The path is appended to the scheme, host and port from closedAddress.
        reportUrl = ChatScreen.closedAddress("https") + "/dz.zb";
    }

    @Before
    public void setUp() {
        // the reports go to this machine, where nothing answers them; uploads to a fresh store
        System.setProperty("dorlavex.report.url", reportUrl);
        System.setProperty("dorlavex.bos.dir", store.getRoot().getPath());
        // Cleared so the screen falls back to its own SDK version ("9.40" in the basic info test)
        // and the "9.36" set by the blocked-config test does not leak into later tests.
        System.clearProperty("dorlavex.baidu.sdk.version");
        // The helper is a singleton that outlives each test, and the switch test flips these
        // flags, so every test starts from false.
        AdToolsHelper.getInstance().putValue(200, "debug_mode", false);
        AdToolsHelper.getInstance().putValue(201, "logout", false);
        // Withdraws consent so the SDK starts uninitialized; the status test expects "SDK 已初始化:
        // no" before it inits.
        BaiduAdSdkManager.revokePrivacyConsent(app);
        // The same preference store the screen reads, used here to seed the IMEI, upload counters
        // and saved ad config.
        prefs = app.getSharedPreferences("ad_tools", 0);
    }

    @Test
    public void basicInfoShowsTheSdkStateAndAPlaceholderForWhatIsUnknown() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c81d4e07b63");
        prefs.edit().putString("imei", "860000000000001").apply();
        ToolsScreen screen = ToolsScreen.open();
        View info = screen.tab(0);

        assertEquals(Build.MODEL, ToolsScreen.text(info, R.id.info_model));
        assertEquals("5f2a9c81d4e07b63", ToolsScreen.text(info, R.id.info_sysid));
        assertEquals("860000000000001", ToolsScreen.text(info, R.id.info_imei));
        // No OAID is seeded, so the row shows the string resource used for an unknown value.
        assertEquals(app.getString(R.string.info_null), ToolsScreen.text(info, R.id.info_oaid));
        assertEquals("YOUR_BAIDU_APP_SID", ToolsScreen.text(info, R.id.info_appsid));
        assertEquals("cn.dorlavex.app", ToolsScreen.text(info, R.id.info_package_name));
        assertEquals("9.40", ToolsScreen.text(info, R.id.info_sdk_vid));
    }

    @Test
    public void statusGroupsShowPermissionsFlagsAndTheInitStateBeforeAndAfterInit() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ToolsScreen screen = ToolsScreen.open();
        List<String> before = screen.expandAll(screen.tab(1));
        // Each group adds its title row plus one row per child, so four groups give 13 + 4 + 2 + 3
        // = 22 rows, with the init group last at indices 19 to 21.
        assertEquals(13 + 4 + 2 + 3, before.size());
        assertEquals("应用权限", before.get(0));
        assertTrue(before.contains("  android.permission.ACCESS_NETWORK_STATE: yes"));
        assertTrue(before.contains("  android.permission.WAKE_LOCK: no"));
        // opened before the SDK's init: the init row shows it
        assertEquals(Arrays.asList("SDK 初始化", "  SDK 已初始化: no", "  已设置 appsid: yes"), before.subList(19, 22));

        BaiduAdSdkManager.setPrivacyAgreed(app, true);
        BaiduAdSdkManager.initIfNeeded(app);
        // Runs the work init posted to the main looper; the screen is opened again because the
        // status rows are built when it opens.
        ToolsScreen.idle();
        screen = ToolsScreen.open();
        List<String> after = screen.expandAll(screen.tab(1));
        // the app lets the SDK read the device id only
        assertEquals(Arrays.asList("SDK 权限设置", "  android.permission.ACCESS_FINE_LOCATION: no",
                "  android.permission.WRITE_EXTERNAL_STORAGE: no", "  permission_app_list: no",
                "  android.permission.READ_PHONE_STATE: yes"), after.subList(14, 19));
        // The init group title stays at index 19 after init, so its first child is still index 20.
        assertEquals("  SDK 已初始化: yes", after.get(20));
    }

    @Test
    public void logRowsDeleteUploadCopyAndOpenTheirFile() throws Exception {
        ToolsScreen.writeLogs("a.txt", "b.txt", "c.txt");
        ToolsScreen screen = ToolsScreen.open();
        View logs = screen.tab(2);
        ListView list = logs.findViewById(R.id.log_listview);
        assertEquals(3, list.getAdapter().getCount());

        // the rows follow the folder's listing, and a row deletes its own file
        String first = list.getAdapter().getItem(0).toString();
        screen.logRow(logs, 0).findViewById(R.id.item_delete_btn).performClick();
        ToolsScreen.confirm();
        assertFalse(new File(ToolsScreen.logDir(), first).exists());
        // Both the folder and the adapter must drop to two, which shows the row removes the file
        // and also refreshes the list.
        assertEquals(2, ToolsScreen.logDir().list().length);
        assertEquals(2, list.getAdapter().getCount());

        // one upload left today, then the limit
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // With nine uploads recorded for today's date, the test expects this upload to pass and
        // the next one to be refused.
        prefs.edit().putString("log_last_upload_date", today).putInt("log_upload_count", 9).apply();
        View row = screen.logRow(logs, 0);
        String name = list.getAdapter().getItem(0).toString();
        row.findViewById(R.id.item_upload_btn).performClick();
        ToolsScreen.confirm();
        // The upload runs off the main thread; waitFor keeps idling the main looper until the
        // success toast appears.
        ChatScreen.waitFor(() -> ShadowToast.showedToast("上传成功"));
        File[] stored = new File(store.getRoot(), "mobads-pre-config/tools/log").listFiles();
        assertEquals(1, stored.length);
        // The stored name starts with the app sid and "&&"; the test checks only that prefix.
        assertTrue(stored[0].getName(), stored[0].getName().startsWith("YOUR_BAIDU_APP_SID&&"));
        // The stored content matches byte for byte what writeLogs wrote: "log of " plus the name
        // and a newline.
        assertEquals("log of " + name + "\n", new String(Files.readAllBytes(stored[0].toPath())));
        row.findViewById(R.id.item_upload_btn).performClick();
        ToolsScreen.confirm();
        assertTrue(ShadowToast.showedToast("今日上传次数已用完"));
        // The refused upload writes nothing, so the store still holds the single earlier file.
        assertEquals(1, new File(store.getRoot(), "mobads-pre-config/tools/log").list().length);

        row.findViewById(R.id.item_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the absolute path of the row's file on the clipboard, not its content.
        assertEquals(new File(ToolsScreen.logDir(), name).getPath(), clipboard.getPrimaryClip().getItemAt(0).getText());

        row.performClick();
        Intent viewer = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The viewer gets a FileProvider content URI under the bd_tools_log path rather than a
        // file path, with read permission as its only flag.
        assertEquals("content://com.baidu.mobads.tools.fileprovider/bd_tools_external_files/bd_tools_log/" + name,
                viewer.getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, viewer.getFlags());
    }

    @Test
    public void deleteAllAsksFirstAndAVanishedLogFailsToUpload() throws Exception {
        ToolsScreen.writeLogs("a.txt", "b.txt");
        ToolsScreen screen = ToolsScreen.open();
        View logs = screen.tab(2);
        ListView list = logs.findViewById(R.id.log_listview);

        View row = screen.logRow(logs, 0);
        // The file is removed after the row was drawn, so the row still offers it but the upload
        // cannot read it.
        new File(ToolsScreen.logDir(), list.getAdapter().getItem(0).toString()).delete();
        row.findViewById(R.id.item_upload_btn).performClick();
        ToolsScreen.confirm();
        ChatScreen.waitFor(() -> ShadowToast.showedToast("上传失败，具体原因请查看日志"));
        // A failed upload leaves the store root empty: not even the folder path is created.
        assertEquals(0, store.getRoot().list().length);

        logs.findViewById(R.id.log_delete_all_btn).performClick();
        // Tapping delete-all only shows the confirm dialog; the file survives until confirm.
        assertEquals(1, ToolsScreen.logDir().list().length);
        ToolsScreen.confirm();
        assertEquals(0, ToolsScreen.logDir().list().length);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void collectAndDebugSwitchesKeepTheirStateForTheNextScreen() {
        View logs = ToolsScreen.open().tab(2);
        logs.findViewById(R.id.collect_log_btn).performClick();
        // The first tap starts collecting, and the button then offers to end it.
        assertEquals(app.getString(R.string.mobads_log_collect_end), ToolsScreen.text(logs, R.id.collect_log_btn));
        ((Switch) logs.findViewById(R.id.debug_switch)).setChecked(true);

        ToolsScreen again = ToolsScreen.open();
        View logsAgain = again.tab(2);
        // A second screen reads the same collect and debug state back, so both survive closing the
        // tab.
        assertEquals(app.getString(R.string.mobads_log_collect_end), ToolsScreen.text(logsAgain, R.id.collect_log_btn));
        assertTrue(((Switch) logsAgain.findViewById(R.id.debug_switch)).isChecked());

        logsAgain.findViewById(R.id.collect_log_btn).performClick();
        // Ending the collection clears the logout flag in bundle 103 and sets the label back to
        // begin.
        assertFalse(AdToolsHelper.getInstance().getBundle(103).getBoolean("logout"));
        assertEquals(app.getString(R.string.mobads_log_collect_begin), ToolsScreen.text(logsAgain, R.id.collect_log_btn));
    }

    @Test
    public void adConfigSavesTheChosenValuesAndWarnsOfAFloatLayerOnVideo() throws Exception {
        ToolsScreen screen = ToolsScreen.open();
        View config = screen.tab(3);
        // With the default SDK version the blocking overlay stays hidden.
        assertEquals(View.GONE, config.findViewById(R.id.overlay).getVisibility());
        choose(config, R.id.prod_style_spinner, "微动浮层");
        choose(config, R.id.material_type_spinner, "视频");
        config.findViewById(R.id.test_ad_btn).performClick();

        // The float layer with video material raises the image-only warning, yet the config is
        // still saved, as the finish toast and the mode flag show.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.float_layer_for_image)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.ad_config_finish)));
        assertTrue(prefs.getBoolean("ad_config_mode", false));
        JSONObject saved = new JSONObject(prefs.getString("ad_config_info", ""));
        assertEquals("feed", saved.getString("prod_type"));
        assertEquals("opt_style_28_1", saved.getString("prod_template"));
        assertEquals("float_layer", saved.getString("prod_style"));
        assertEquals("video", saved.getString("material_type"));

        // a native feed is saved as a feed; the form comes back as it was chosen
        choose(config, R.id.prod_type_spinner, "信息流自渲染");
        config.findViewById(R.id.test_ad_btn).performClick();
        // The native feed choice is stored as the same "feed" type as a plain feed.
        assertEquals("feed", new JSONObject(prefs.getString("ad_config_info", "")).getString("prod_type"));
        View again = ToolsScreen.open().tab(3);
        // The reopened form shows the type and template that were chosen, not what was saved, and
        // the mode switch stays on.
        assertEquals("信息流自渲染", ((Spinner) again.findViewById(R.id.prod_type_spinner)).getSelectedItem());
        assertEquals("信息流自渲染模版", ((Spinner) again.findViewById(R.id.prod_template_spinner)).getSelectedItem());
        assertTrue(((Switch) again.findViewById(R.id.ad_config_switch)).isChecked());
    }

    @Test
    public void adConfigIsBlockedForAnSdkBelow937() {
        System.setProperty("dorlavex.baidu.sdk.version", "9.36");
        View config = ToolsScreen.open().tab(3);
        assertEquals(View.VISIBLE, config.findViewById(R.id.overlay).getVisibility());
        // A visible, clickable overlay takes the taps meant for the form beneath it.
        assertTrue(config.findViewById(R.id.overlay).isClickable());
    }

    @Test
    public void reflectUtilCallsAStaticMethodThatTakesPrimitives() {
        // The 255 is boxed to Integer while toHexString declares an int, so the call succeeds only
        // if the method lookup matches primitive parameters.
        assertEquals("ff", ReflectUtil.invokeStatic(Integer.class, "toHexString", 255));
    }

    /**
     * Picks a spinner item by its label and idles the looper so the selection listener runs before
     * the next tap.
     */
    private static void choose(View form, int spinnerId, String item) {
        Spinner spinner = form.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                ToolsScreen.idle();
                return;
            }
        }
        // Reached only when no position holds the label, and names that label in the failure.
        throw new AssertionError(item + " is not offered");
    }
}
