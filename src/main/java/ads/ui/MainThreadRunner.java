/*
 * Runs a task on the Android main thread, directly if the caller is already on it, and otherwise
 * by posting it, wrapped in SafeRunnable, to a Handler bound to the main Looper. Exceptions thrown
 * by a direct run or by posting are printed, not rethrown.
 */
package ads.ui;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadRunner {
    public static void runOnMainThread(Runnable task) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    task.run();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
