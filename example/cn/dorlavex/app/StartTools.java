/*
 * Tests the ad debug tool one tab after another. It points the report address and an upload folder
 * at system properties, then sets up the host: an ANDROID_ID, the INTERNET permission, consent
 * given before the SDK starts, and three log files. It opens ToolsScreen and prints tab 0's info
 * fields, tab 1's expanded status rows, and tab 2's logs as it deletes, uploads, copies and opens
 * them. It changes tab 3's config, opens the screen again to print what was kept, and opens it
 * once more with an older SDK version set.
 */
package cn.dorlavex.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.baidu.mobads.tools.ChatScreen;
import com.baidu.mobads.tools.R;
import com.baidu.mobads.tools.ToolsScreen;
import com.quatatix.sdk.config.BaiduAdSdkManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The ad debug tool, opened by Intent as its host would; each tab in turn, printed. */
@RunWith(RobolectricTestRunner.class)
public class StartTools {

    @Test
    public void tools() throws Exception {
        System.setProperty("dorlavex.report.url", ChatScreen.closedAddress("https") + "/dz.zb");
        // Uploads land in this temporary folder, which is walked below to print what arrived.
        Path store = Files.createTempDirectory("bos");
        System.setProperty("dorlavex.bos.dir", store.toString());
        Context app = RuntimeEnvironment.getApplication();
        // the host: a device with an ANDROID_ID, the permission Android grants at install, the Baidu
        // SDK started after consent, and the logs it wrote
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c81d4e07b63");
        // Consent is stored before initIfNeeded runs, and idle then lets the work it posted
        // finish.
        BaiduAdSdkManager.setPrivacyAgreed(app, true);
        BaiduAdSdkManager.initIfNeeded(app);
        ToolsScreen.idle();
        ToolsScreen.writeLogs("bd_log_1.txt", "bd_log_2.txt", "bd_log_3.txt");
        ToolsScreen screen = ToolsScreen.open();

        View info = screen.tab(0);
        System.out.println("Basic info:");
        // ids and labels are parallel arrays: the label at each index names the field with the id
        // at that index.
        int[] ids = {R.id.info_model, R.id.info_sysid, R.id.info_imei, R.id.info_oaid, R.id.info_appsid,
                R.id.info_package_name, R.id.info_sdk_vid};
        String[] labels = {"model", "system id", "imei", "oaid", "appsid", "package", "SDK version"};
        for (int i = 0; i < ids.length; i++) {
            System.out.println("  " + labels[i] + ": " + ToolsScreen.text(info, ids[i]));
        }

        System.out.println("Status check:");
        for (String row : screen.expandAll(screen.tab(1))) {
            System.out.println("  " + row);
        }

        View logs = screen.tab(2);
        ListView list = logs.findViewById(R.id.log_listview);
        System.out.println("Logs: " + names(list));
        // Each delete or upload click is followed by ToolsScreen.confirm before the result is
        // read.
        screen.logRow(logs, 0).findViewById(R.id.item_delete_btn).performClick();
        ToolsScreen.confirm();
        System.out.println("  deleted the first: " + names(list) + " / " + ShadowToast.getTextOfLatestToast());
        // The row at index 0 is fetched again, since the first log was deleted and the list moved
        // up.
        View row = screen.logRow(logs, 0);
        row.findViewById(R.id.item_upload_btn).performClick();
        ToolsScreen.confirm();
        // waitFor blocks until the latest toast carries this text, so the folder is walked only
        // after that toast shows.
        ChatScreen.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // try-with-resources closes the directory stream that Files.walk opens.
        try (Stream<Path> stored = Files.walk(store)) {
            stored.filter(Files::isRegularFile).forEach(p -> System.out.println("  uploaded: " + store.relativize(p)));
        }
        row.findViewById(R.id.item_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("  copied: " + clipboard.getPrimaryClip().getItemAt(0).getText());
        row.performClick();
        // Tapping the row starts an activity; its action and data show which log it opens.
        Intent viewer = shadowOf(screen.activity).getNextStartedActivity();
        System.out.println("  opened: " + viewer.getAction() + " " + viewer.getData());
        logs.findViewById(R.id.log_delete_all_btn).performClick();
        ToolsScreen.confirm();
        System.out.println("  deleted all: " + names(list) + " / " + ShadowToast.getTextOfLatestToast());

        // The collect and debug states are changed here so the second open can show whether they
        // were kept.
        logs.findViewById(R.id.collect_log_btn).performClick();
        ((Switch) logs.findViewById(R.id.debug_switch)).setChecked(true);
        View config = screen.tab(3);
        Spinner type = config.findViewById(R.id.prod_type_spinner);
        // Index 1 of the type spinner; idle lets the selection's posted handling run before the
        // test button is tapped.
        type.setSelection(1);
        ToolsScreen.idle();
        config.findViewById(R.id.test_ad_btn).performClick();
        System.out.println("Ad config: " + ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = app.getSharedPreferences("ad_tools", Context.MODE_PRIVATE);
        // The saved config is read back from the "ad_tools" preferences, and "" is printed when
        // nothing was saved.
        System.out.println("  saved: " + prefs.getString("ad_config_info", ""));

        // A fresh screen reads its state again, so every printed value reflects what was stored.
        ToolsScreen again = ToolsScreen.open();
        View logsAgain = again.tab(2);
        System.out.println("Opened again: collect button '" + ToolsScreen.text(logsAgain, R.id.collect_log_btn)
                + "', debug " + ((Switch) logsAgain.findViewById(R.id.debug_switch)).isChecked()
                + ", ad config mode " + ((Switch) again.tab(3).findViewById(R.id.ad_config_switch)).isChecked()
                + ", type " + ((Spinner) again.tab(3).findViewById(R.id.prod_type_spinner)).getSelectedItem());

        // The version property affects only the screen opened after it and is cleared once the
        // overlay has been read.
        System.setProperty("dorlavex.baidu.sdk.version", "9.30");
        View old = ToolsScreen.open().tab(3);
        System.out.println("With SDK 9.30 the overlay is "
                + (old.findViewById(R.id.overlay).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ": " + ShadowToast.getTextOfLatestToast());
        System.clearProperty("dorlavex.baidu.sdk.version");
    }

    /**
     * Joins the adapter's items in order with ", " inside brackets, as in [bd_log_2.txt,
     * bd_log_3.txt]; an empty list gives [].
     */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(list.getAdapter().getItem(i));
        }
        return "[" + names + "]";
    }
}
