/*
 * Runs subclass work so that any Throwable is logged instead of escaping run().
 */
package ads.ui;

import android.util.Log;

public abstract class SafeRunnable implements Runnable {
    public abstract void safeRun();

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Throwable throwable) {
            Log.e("ViewCommonUtils", throwable.toString());
        }
    }
}
