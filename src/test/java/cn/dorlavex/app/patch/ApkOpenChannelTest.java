/*
 * Calls the apk_open method channel on MainActivity's engine with a local file path, then checks
 * what it answers and which activity it starts. setUp builds the activity and writes a small file
 * under the cache directory's download folder. The channel answers true after starting an install
 * view of the file through its content provider, false after asking for the unknown-sources
 * permission or when the file is missing, and an error for an empty path or when no installer
 * resolves.
 */
package cn.dorlavex.app.patch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import cn.dorlavex.app.DartSide;
import cn.dorlavex.app.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** `cn.dorlavex.app/apk_open`, called on MainActivity's engine as the Dart side calls it. */
@RunWith(RobolectricTestRunner.class)
public class ApkOpenChannelTest {
    private static final String CHANNEL = "cn.dorlavex.app/apk_open";

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private DartSide dart;
    private File apk;

    @Before
    public void setUp() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new DartSide(main.getFlutterEngine());
        // The path matters: the content URI checked later ends in cache/download/update.apk.
        apk = new File(app.getCacheDir(), "download/update.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
    }

    private Object open(String path) {
        // The channel takes its path from the "localPath" key.
        return dart.call(CHANNEL, "open", Collections.singletonMap("localPath", path));
    }

    /** One test: FileProvider keeps its roots for the process, and each test has its own data dir. */
    @Test
    public void openStartsTheInstallerThroughTheFileProviderOrSaysThereIsNone() {
        // Allowed to install, so open goes straight to the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);

        assertEquals(true, open(apk.getPath()));

        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI is the provider authority, then the "cache" root, then the path relative to the
        // cache dir.
        assertEquals("content://cn.dorlavex.app.apkinstall.provider/cache/download/update.apk",
                install.getData().toString());

        // checkActivities(true) makes startActivity throw when nothing resolves the intent; the
        // channel turns that into the activity-not-found error.
        shadowOf(app).checkActivities(true);
        assertEquals("error:activity-not-found", open(apk.getPath()));
    }

    @Test
    public void withoutTheInstallPermissionOpenAsksForItAndAnswersFalse() {
        // Not allowed to install, so open asks for the permission instead of installing.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);

        assertEquals(false, open(apk.getPath()));

        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.intent.getAction());
        // The request code lets the activity match the result when the settings screen returns.
        assertEquals(ApkOpenChannel.INSTALL_REQ_CODE, asked.requestCode);
    }

    @Test
    public void badArgumentsAndAMissingFileAnswerAsTheCodeSays() {
        // An empty path is rejected as bad arguments.
        assertEquals("error:invalid-args", open(""));
        // A missing file answers false, not an error.
        assertEquals(false, open(new File(app.getCacheDir(), "missing.apk").getPath()));
    }
}
