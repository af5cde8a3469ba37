// Stand-in for the AI chat's bot API (the service the chat screen posts to): a small local HTTP
// server for the start and the tests, on 127.0.0.1 at a free port. It reads each request the way
// the app writes it, {"code2": ...} in the project's CustomBase64 (the signature is not checked),
// opens sessions at /v2/aigc/bot/init and answers /v2/aigc/bot/once_chat from the question's own
// words, with two recommended questions. It can be told to refuse every request.
package botapi;

import ads.ui.CustomBase64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BotApiServer {
    private final HttpServer server;
    // session id -> questions asked in it
    private final Map<String, AtomicInteger> sessions = new ConcurrentHashMap<>();
    private volatile boolean refusing;

    private BotApiServer(HttpServer server) {
        this.server = server;
    }

    public static BotApiServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        BotApiServer bot = new BotApiServer(http);
        http.createContext("/v2/aigc/bot/init", exchange -> bot.handle(exchange, true));
        http.createContext("/v2/aigc/bot/once_chat", exchange -> bot.handle(exchange, false));
        http.start();
        return bot;
    }

    /** The base URL to give the app (its setting dorlavex.bot.url). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** While set, every request gets HTTP 503. */
    public void refuse(boolean refuse) {
        this.refusing = refuse;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange, boolean init) throws IOException {
        try {
            if (refusing) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_UNAVAILABLE, -1);
                return;
            }
            JSONObject params = readParams(exchange);
            JSONObject reply = new JSONObject().put("code", 0).put("msg", "");
            if (init) {
                String sessionId = UUID.randomUUID().toString();
                sessions.put(sessionId, new AtomicInteger());
                reply.put("data", new JSONObject().put("session_id", sessionId));
            } else {
                AtomicInteger asked = sessions.get(params.optString("session_id"));
                if (asked == null) {
                    reply.put("code", 1).put("msg", "unknown session");
                } else {
                    reply.put("data", answer(params.optString("chat_req_text"), asked.incrementAndGet()));
                }
            }
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, -1);
        } finally {
            exchange.close();
        }
    }

    // {"code2": CustomBase64(envelope)}, the envelope's "params" being the app's JSON as a string;
    // the encoder pads its input with '$'
    private static JSONObject readParams(HttpExchange exchange) throws Exception {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String code2 = new JSONObject(body).getString("code2");
        String envelope = new String(CustomBase64.decodeCustom(code2), StandardCharsets.UTF_8);
        while (envelope.endsWith("$")) {
            envelope = envelope.substring(0, envelope.length() - 1);
        }
        return new JSONObject(new JSONObject(envelope).getString("params"));
    }

    private static JSONObject answer(String question, int number) throws Exception {
        List<String> words = new ArrayList<>();
        for (String word : question.trim().split("[\\s\\p{Punct}，。？！、：；「」“”《》（）]+")) {
            if (!word.isEmpty() && !words.contains(word)) {
                words.add(word);
            }
        }
        words.sort((a, b) -> b.length() - a.length());
        String text = "关于「" + question.trim() + "」：它有 " + words.size() + " 个词、"
                + question.codePointCount(0, question.length()) + " 个字，这是本次会话的第 " + number + " 个问题。";
        // what each word means, then examples of it: the first two that are not the question itself
        List<String> candidates = new ArrayList<>();
        for (String word : words) {
            candidates.add("「" + word + "」是什么意思？");
        }
        for (String word : words) {
            candidates.add("还有关于「" + word + "」的例子吗？");
        }
        JSONArray recommend = new JSONArray();
        for (String candidate : candidates) {
            if (recommend.length() < 2 && !candidate.equals(question.trim())) {
                recommend.put(candidate);
            }
        }
        return new JSONObject().put("chat_res_text", text)
                .put("extend", new JSONObject().put("recommend_query_list", recommend));
    }
}
