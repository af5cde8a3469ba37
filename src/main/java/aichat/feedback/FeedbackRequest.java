/*
 * Describes one JSON POST of feedback, sends it asynchronously and reports the outcome to a
 * Callback. send passes the body through AdRequestSigner.hmac, sets fixed headers and the two
 * timeouts, and enqueues the call on the shared LoaderHub with a SubmitCallback wrapping this
 * request. Response parses the reply's code, data and msg fields. All fields must be set before
 * send, because that is when they are read.
 */
package aichat.feedback;

import java.util.HashMap;

import org.json.JSONObject;

import ads.ui.AdRequestSigner;
import app.loader.HttpCall;
import app.loader.HttpRequest;
import app.loader.LoaderHub;

public final class FeedbackRequest {
    public String url;
    public JSONObject body;
    public Callback callback;
    public int connectTimeout = 10000;
    public int readTimeout = 10000;

    public static final class Response {
        /**
         * These defaults hold after a parse failure: code -1, message "" and data null.
         */
        public int code = -1;
        public JSONObject data;
        public String message = "";

        public Response(String json) {
            try {
                JSONObject body = new JSONObject(json);
                this.code = body.optInt("code", -1);
                this.data = body.optJSONObject("data");
                this.message = body.optString("msg");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public abstract static class Callback {
        public abstract void onSuccess(Response response);
        public abstract void onFailure(String message);
    }

    public final void send() {
        try {
            HttpRequest.RequestConfig config = new HttpRequest.RequestConfig();
            config.body = AdRequestSigner.hmac(body).toString();
            config.method = "POST";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("aibqt_sign_in_header", "false");
            headers.put("aibqt_encrypt", "code2");
            config.url = url;
            config.connectTimeout = this.connectTimeout;
            config.readTimeout = this.readTimeout;
            config.contentType = "application/json";
            config.headers = headers;
            HttpRequest req = new HttpRequest(config);
            // Creates the shared LoaderHub on first use. The second check, under the class lock,
            // stops two threads that both saw null from each creating one.
            if (LoaderHub.sInstance == null) {
                synchronized (LoaderHub.class) {
                    if (LoaderHub.sInstance == null) {
                        LoaderHub.sInstance = new LoaderHub();
                    }
                }
            }
            LoaderHub hub = LoaderHub.sInstance;
            new HttpCall(hub, req).enqueue(new SubmitCallback(this));
        } catch (Throwable t) {
            if (this.callback != null) {
                this.callback.onFailure(t.getMessage());
            }
        }
    }
}
