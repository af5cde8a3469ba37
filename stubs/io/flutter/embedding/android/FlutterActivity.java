// Stand-in for the Flutter embedding's FlutterActivity: an Activity that, in onCreate, switches
// from the launch theme to the NormalTheme its meta-data names, takes the engine that
// getCachedEngineId() names from FlutterEngineCache (else makes its own), and hands it to
// configureFlutterEngine. It draws no Flutter UI.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterActivity extends Activity {
    private static final String NORMAL_THEME_META_DATA_KEY =
            "io.flutter.embedding.android.NormalTheme";

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        switchLaunchThemeForNormalTheme();
        super.onCreate(savedInstanceState);
        String cachedEngineId = getCachedEngineId();
        if (cachedEngineId != null) {
            flutterEngine = FlutterEngineCache.getInstance().get(cachedEngineId);
            if (flutterEngine == null) {
                throw new IllegalStateException("The requested cached FlutterEngine did not exist: "
                        + cachedEngineId);
            }
        } else {
            flutterEngine = new FlutterEngine(this);
            flutterEngine.getDartExecutor().executeDartEntrypoint(
                    DartExecutor.DartEntrypoint.createDefault());
        }
        flutterEngine.getPlatformViewsController().attach(this);
        configureFlutterEngine(flutterEngine);
    }

    public String getCachedEngineId() {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    private void switchLaunchThemeForNormalTheme() {
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(
                    getComponentName(), PackageManager.GET_META_DATA);
            int normalThemeRes = info.metaData == null
                    ? 0 : info.metaData.getInt(NORMAL_THEME_META_DATA_KEY, 0);
            if (normalThemeRes != 0) {
                setTheme(normalThemeRes);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // no meta-data: keep the manifest theme
        }
    }
}
