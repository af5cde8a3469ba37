/*
 * Holds a request's settings in a mutable RequestConfig: URL, method (GET by default), content
 * type, body, headers, and 10-second connect and read timeouts in milliseconds.
 */
package app.loader;

import java.util.Map;

public final class HttpRequest {
    public final RequestConfig config;

    public HttpRequest(RequestConfig config) {
        super();
        this.config = config;
    }

    public static final class RequestConfig {
        public String url;
        public String method = "GET";
        public String contentType = "text/plain";
        public String body;
        public int connectTimeout = 10 * 1000;
        public int readTimeout = 10 * 1000;
        public Map<String, String> headers;
    }
}
