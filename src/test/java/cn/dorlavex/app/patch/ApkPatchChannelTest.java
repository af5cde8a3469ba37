/*
 * Builds a patch with the bsdiff tool between the app's own package file and a changed copy of it,
 * applies the patch through the apk_patch channel, and checks that the output matches the copy
 * byte for byte. The test needs a bsdiff executable on the PATH of the machine running it. A patch
 * file that does not exist makes the channel answer false.
 */
package cn.dorlavex.app.patch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.dorlavex.app.DartSide;
import cn.dorlavex.app.MainActivity;


import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** `cn.dorlavex.app/apk_patch` on MainActivity's engine; the patch format is bsdiff's (stubs/jni). */
@RunWith(RobolectricTestRunner.class)
public class ApkPatchChannelTest {
    private static final String CHANNEL = "cn.dorlavex.app/apk_patch";

    @Test
    public void applyPatchMakesTheTargetFromTheAppsOwnPackageFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartSide dart = new DartSide(main.getFlutterEngine());

        File dir = Files.createTempDirectory("patch").toFile();
        // The channel patches the file at getPackageCodePath, so the patch is made against that
        // file.
        byte[] base = Files.readAllBytes(new File(context.getPackageCodePath()).toPath());
        // The target is the base plus three bytes, with one byte flipped in the middle and 'n' as
        // the first added byte; the last two stay zero.
        byte[] target = new byte[base.length + 3];
        System.arraycopy(base, 0, target, 0, base.length);
        // XOR with 0x5a changes the byte whatever its value, so the patch cannot be empty.
        target[base.length / 2] ^= 0x5a;
        target[base.length] = 'n';
        File targetFile = new File(dir, "target.apk");
        Files.write(targetFile.toPath(), target);
        File patch = new File(dir, "update.patch");
        // inheritIO sends bsdiff's output to the test's console.
        Process bsdiff = new ProcessBuilder("bsdiff", context.getPackageCodePath(),
                targetFile.getPath(), patch.getPath()).inheritIO().start();
        // A nonzero exit means bsdiff failed and no patch was written.
        assertEquals(0, bsdiff.waitFor());

        // The out folder is not created by the test.
        File out = new File(dir, "out/new.apk");
        assertEquals(true, dart.call(CHANNEL, "applyPatch", args(patch.getPath(), out.getPath())));
        assertArrayEquals(target, Files.readAllBytes(out.toPath()));

        assertEquals(false, dart.call(CHANNEL, "applyPatch",
                args(new File(dir, "missing.patch").getPath(), out.getPath())));
    }

    /**
     * The channel reads these two keys.
     */
    private static Map<String, Object> args(String patchPath, String outputPath) {
        Map<String, Object> args = new HashMap<>();
        args.put("patchPath", patchPath);
        args.put("outputPath", outputPath);
        return args;
    }
}
