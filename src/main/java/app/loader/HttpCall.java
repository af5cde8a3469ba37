/*
 * Represents one HTTP request that runs once, asynchronously, on the dispatcher's pool and reports
 * back on the main thread. enqueue marks the call executed, keeps the callback and hands a new
 * AsyncCall to the hub's CallDispatcher. On a worker thread, AsyncCall.run renames the thread and
 * calls prepareRequest, which opens and configures the connection and may send a POST body.
 * execute then reads the status, following 301/302 redirects, and posts either an error or the
 * response text. execute ends by disconnecting and calling finished, so the dispatcher can start
 * queued calls.
 */
package app.loader;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import aichat.feedback.ErrorCallbackTask;
import aichat.feedback.FeedbackRequest;
import aichat.feedback.ResponseCallbackTask;
import aichat.feedback.SubmitCallback;
import ads.ui.MainThreadRunner;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

public final class HttpCall {
    public final HttpRequest request;
    public HttpURLConnection connection;
    public boolean executed;
    public HttpCallback callback;
    public final LoaderHub dispatcher;

    /**
     * Opens and configures call.connection. An empty URL leaves the connection unset. A failure
     * here is reported to the callback, which is then dropped: run still goes on to execute, to
     * release the call, and must not report the failure a second time.
     */
    public static void prepareRequest(final HttpCall call) {
        // With an empty URL the connection stays null. execute then fails on it and reports "Net
        // Connect RuntimeError" with code 0.
        if (!TextUtils.isEmpty(call.request.config.url)) {
            try {
                URL url = new URL(call.request.config.url);
                if (url.getProtocol().toLowerCase().equals("https")) {
                    call.connection = (HttpsURLConnection) url.openConnection();
                } else {
                    call.connection = (HttpURLConnection) url.openConnection();
                }

                call.connection.setConnectTimeout(call.request.config.connectTimeout);
                call.connection.setReadTimeout(call.request.config.readTimeout);
                // Build.VERSION.SDK is parsed as a number. On releases before Froyo, keep-alive is
                // turned off for the whole process through a system property.
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
                    System.setProperty("http.keepAlive", "false");
                }
                call.connection.setRequestMethod(call.request.config.method);
                call.connection.setUseCaches(false);
                // No user agent is configured.
                String userAgent = null;
                if (!TextUtils.isEmpty(userAgent)) {
                    call.connection.setRequestProperty("User-Agent", userAgent);
                }
                call.connection.setRequestProperty("Content-type", call.request.config.contentType);
                call.connection.setRequestProperty("Connection", "keep-alive");
                call.connection.setRequestProperty("Cache-Control", "no-cache");

                Map<String, String> headers = call.request.config.headers;
                if (call.connection != null && headers != null) {
                    Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        String key = entry.getKey();
                        String val = entry.getValue();
                        call.connection.setRequestProperty(key, val);
                    }
                }

                // Only the exact string "POST" sends a body; for any other method the body is
                // ignored.
                if ("POST".equals(call.request.config.method)) {
                    call.connection.setDoInput(true);
                    call.connection.setDoOutput(true);
                    if (!TextUtils.isEmpty(call.request.config.body)) {
                        // Uri.Builder takes the body as an already encoded query and returns it
                        // unchanged, so it is written as given, for example a=1&b=x%20y.
                        Uri.Builder builder = new Uri.Builder();
                        builder.encodedQuery(call.request.config.body);
                        String postData = builder.build().getEncodedQuery();

                        // Getting the output stream connects and sends the body here, before
                        // execute asks for the response code.
                        OutputStream os = call.connection.getOutputStream();
                        BufferedWriter writer = null;
                        try {
                            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                            writer.write(postData);
                            writer.flush();
                        } finally {
                            if (writer != null) {
                                writer.close();
                            }
                            if (os != null) {
                                os.close();
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                if (call.callback != null) {
                    String message = "Net Create RuntimeError: " + e.toString();
                    MainThreadRunner.runOnMainThread(new ErrorCallbackTask((SubmitCallback) call.callback, 0, message));
                    call.callback = null;
                }
            }
        }
    }

    // Follows 301/302 redirects until a response that is no redirect.
    public static HttpURLConnection followRedirects(final HttpCall call,
                                                    HttpURLConnection conn) {
        HttpURLConnection newConn = conn;
        try {
            while (true) {
                // Each pass asks the current connection for its code. The loop ends only on a
                // non-redirect code or an exception.
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_MOVED_TEMP && code != HttpURLConnection.HTTP_MOVED_PERM) {
                    return conn;
                }
                String postUrl = conn.getHeaderField("Location");
                // Only the connect timeout is copied. The new request keeps the default method,
                // gets none of the caller's headers, adds a Range header from byte 0, and leaves
                // redirects to this loop.
                newConn = (HttpURLConnection) new URL(postUrl).openConnection();
                newConn.setConnectTimeout(conn.getConnectTimeout());
                newConn.setInstanceFollowRedirects(false);
                newConn.setRequestProperty("Range", "bytes=0-");
                conn.disconnect();
                conn = newConn;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an exception this returns the last connection opened, or the one passed in if none
        // was opened.
        return newConn;
    }

    public HttpCall(LoaderHub loaderHub, HttpRequest request) {
        this.dispatcher = loaderHub;
        this.request = request;
    }

    public final void enqueue(SubmitCallback callback) {
        synchronized (this) {
            // A second enqueue on the same HttpCall throws, so each call produces at most one
            // AsyncCall and one outcome.
            if (executed) throw new IllegalStateException("Already Executed");
            executed = true;
        }

        this.callback = callback;
        dispatcher.dispatcher.enqueue(new AsyncCall());
    }

    public final class AsyncCall implements Runnable {
        public String threadName;
        /**
         * CallDispatcher.enqueue replaces this with the counter of another call to the same host,
         * so those calls share one count.
         */
        public volatile AtomicInteger callsPerHost = new AtomicInteger(0);
        /**
         * Cached by getHost; it stays empty while the URL cannot be parsed.
         */
        public String host = "";

        @Override
        public final void run() {
            String oldName = Thread.currentThread().getName();
            Thread currentThread = Thread.currentThread();
            // Built once per AsyncCall, e.g. "AsyncLoader example.com/...".
            if (TextUtils.isEmpty(threadName)) {
                threadName = "AsyncLoader " + getHost() + "/..." ;
            }
            currentThread.setName(threadName);
            try {
                prepareRequest(HttpCall.this);
                execute();
            } finally {
                currentThread = Thread.currentThread();
                currentThread.setName(oldName);
            }
        }

        public final String getHost() {
            // A parse failure is only logged and leaves host empty, so a later call tries again. A
            // null request also yields an empty host.
            if (TextUtils.isEmpty(host)) {
                if (request != null) {
                    if (!TextUtils.isEmpty(request.config.url)) {
                        try {
                            URL url = new URL(request.config.url);
                            host = url.getHost();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return host;
        }

        public final void execute() {
            try {
                // If the connection was never set, this throws NullPointerException, which the
                // generic catch below reports.
                int code = connection.getResponseCode();

                // followRedirects resolves the redirect, and the final code then decides between
                // error and success.
                if (code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM)
                {
                    connection.setInstanceFollowRedirects(false);
                    connection = followRedirects(HttpCall.this, connection);
                    code = connection.getResponseCode();
                }

                // Integer division keeps only the hundreds digit. 204 gives 2 and counts as
                // success, while 404 gives 4 and reports the code with the status message.
                if (code / 100 !=2) {
                    if(callback != null) {
                        String resp = connection.getResponseMessage();
                        MainThreadRunner.runOnMainThread(new ErrorCallbackTask((SubmitCallback) callback, code, resp));
                    }
                } else {
                    // Without a callback, a successful response body is never read.
                    if (callback != null) {
                        InputStream in = connection.getInputStream();
                        int len = connection.getContentLength();
                        String contentType = connection.getContentType();
                        String resp = null;
                        if (in != null) {
                            try {
                                // getContentLength is -1 when the length is unknown, giving a
                                // 32-byte start; a 1000-byte body starts at 1000. toString decodes
                                // with the platform default charset.
                                ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(len, 32));
                                byte[] buffer = new byte[128];
                                int n;
                                while ((n = in.read(buffer)) != -1) {
                                    bos.write(buffer, 0, n);
                                }
                                bos.flush();
                                resp = bos.toString();
                            } finally {
                                in.close();
                            }
                        }
                        MainThreadRunner.runOnMainThread(new ResponseCallbackTask((SubmitCallback) callback, new FeedbackRequest.Response(resp)));
                    }
                }
            } catch (SocketTimeoutException e) {
                // Timeouts are reported with code 1 and other exceptions with code 0, both on the
                // main thread.
                if (callback != null) {
                    String message = "Net Connect Timeout: " + e.toString();
                    MainThreadRunner.runOnMainThread(new ErrorCallbackTask((SubmitCallback) callback, 1, message));
                }
            } catch (Exception e) {
                if (callback != null) {
                    String message = "Net Connect RuntimeError: " + e.toString();
                    MainThreadRunner.runOnMainThread(new ErrorCallbackTask((SubmitCallback) callback, 0, message));
                }
            } finally {
                // This block runs on every path through execute, so the dispatcher slot and
                // per-host count are released once per run.
                if (connection != null) {
                    connection.disconnect();
                }
                if (dispatcher != null) {
                    dispatcher.dispatcher.finished(this);
                }
            }
        }

        // The call this runnable belongs to.
        final HttpCall getCall() {
            return HttpCall.this;
        }
    }
}
