/*
 * Schedules asynchronous HTTP calls onto a lazily created thread pool, capping them at 64 in
 * flight overall and 5 per host. enqueue puts a call in readyCalls and gives it the per-host
 * counter of any known call to the same host. promoteCalls then moves as many ready calls as the
 * limits allow into runningCalls and starts them outside the lock. When a call ends, or its start
 * is rejected, finished frees its slots and promotes again. All three deques are guarded by this
 * object's monitor.
 */
package app.loader;

import android.text.TextUtils;

import aichat.feedback.ErrorCallbackTask;
import aichat.feedback.SubmitCallback;
import ads.ui.MainThreadRunner;

import java.io.InterruptedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CallDispatcher {

    public final int maxRequests = 64;

    public final int maxRequestsPerHost = 5;

    public ThreadPoolExecutor executor;

    public final ArrayDeque<HttpCall.AsyncCall> readyCalls =
        new ArrayDeque<HttpCall.AsyncCall>();

    public final ArrayDeque<HttpCall.AsyncCall> runningCalls =
        new ArrayDeque<HttpCall.AsyncCall>();

    public final ArrayDeque<HttpCall> runningSyncCalls =
        new ArrayDeque<HttpCall>();

    /**
     * Built on first use under the lock. A SynchronousQueue holds no tasks, so each one goes
     * straight to an idle thread or a new one. With no thread maximum, threads beyond the core
     * five end after 60 idle seconds.
     */
    public final synchronized ExecutorService executorService() {
        if (executor == null) {
            executor =
                new ThreadPoolExecutor(5, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new DispatcherThreadFactory());
        }
        return executor;
    }

    public final void enqueue(HttpCall.AsyncCall call) {
        synchronized (this) {
            readyCalls.add(call);
            // Sharing one AtomicInteger makes all calls to a host count against a single limit.
            // The new call is already in readyCalls, so the search may find the call itself and
            // leave its counter as it was.
            HttpCall.AsyncCall existingCall = runningCallForHost(call.getHost());
            if (existingCall != null) {
                call.callsPerHost = existingCall.callsPerHost;
            }
        }
        promoteCalls();
    }

    public final void promoteCalls() {
        assert !Thread.holdsLock(this);

        List<HttpCall.AsyncCall> executableCalls = new ArrayList<HttpCall.AsyncCall>();
        synchronized (this) {
            for (Iterator<HttpCall.AsyncCall> i = readyCalls.iterator(); i.hasNext(); ) {
                HttpCall.AsyncCall call = i.next();

                // Ready calls are scanned in order. Reaching 64 running calls stops the scan,
                // while a host at 5 only skips that call, so later calls to other hosts can still
                // start.
                if (runningCalls.size() >= maxRequests)
                    break; // Max capacity.
                if (call.callsPerHost.get() >= maxRequestsPerHost)
                    continue; // Host max capacity.

                i.remove();
                call.callsPerHost.incrementAndGet();
                executableCalls.add(call);
                runningCalls.add(call);
            }
            runningCallsCount();
        }
        // Calls are started after the lock is released, and the assert above checks that callers
        // do not hold it either.
        for (int i = 0, size = executableCalls.size(); i < size; i++) {
            HttpCall.AsyncCall call = executableCalls.get(i);
            ExecutorService executorService = executorService();
            boolean success = false;
            try {
                executorService.execute(call);
                success = true;
            } catch (RejectedExecutionException e) {
                // A rejected start is reported to the callback on the main thread with code 0, and
                // the finally block then releases the call's slots.
                InterruptedIOException ioException = new InterruptedIOException("executor rejected");
                ioException.initCause(e);
                HttpCallback callback = call.getCall().callback;
                if (callback != null) {
                    String message = "Execute loader error: " + ioException.toString();
                    MainThreadRunner.runOnMainThread(new ErrorCallbackTask((SubmitCallback) callback, 0, message));
                }
            } finally {
                // A call that could not be started is released again.
                if (!success) {
                    LoaderHub hub = call.getCall().dispatcher;
                    if (hub != null) {
                        hub.dispatcher.finished(call);
                    }
                }
            }
        }
    }

    // Called when an async call has finished running.
    public final void finished(HttpCall.AsyncCall call) {
        // The counter is atomic, so it can be decremented outside the lock. A call that is not in
        // runningCalls, for example one finished twice, throws AssertionError before promotion.
        call.callsPerHost.decrementAndGet();
        synchronized (this) {
            if (!runningCalls.remove(call))
                throw new AssertionError("Call wasn't in-flight!");
        }
        promoteCalls();
    }

    public final synchronized int runningCallsCount() {
        return runningCalls.size() + runningSyncCalls.size();
    }

    /**
     * Returns a running or ready call for the given host,
     * or null if the host is empty or there is no such call.
     */
    public final HttpCall.AsyncCall runningCallForHost(String targetHost) {
        // This iterates both deques, so callers hold the lock, as enqueue does. An empty host
        // matches nothing, so such calls keep their own counter.
        if (TextUtils.isEmpty(targetHost))
            return null;

        // First try running calls.
        for (HttpCall.AsyncCall runningCall : runningCalls) {
            if (targetHost.equals(runningCall.getHost())) {
                return runningCall;
            }
        }

        // Then try ready calls.
        for (HttpCall.AsyncCall readyCall : readyCalls) {
            if (targetHost.equals(readyCall.getHost())) {
                return readyCall;
            }
        }
        return null;
    }
}
