package feedbackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the feedback service the feedback module talks to (its API host and its CDN),
 * on a loopback port:
 * POST /v2/auth (JSON app_id, app_secret) answers data.access_token for a known app, else error;
 * POST /v2/feedback (multipart form, Authorization: Bearer token) stores the form's text fields
 * and file names, else error; GET /apps/{appId}/{file} serves the reason lists put here.
 * Its base URL is {@link #baseUrl()}.
 */
public final class FeedbackServer {

    /** One stored feedback: the form fields, the bearer token it came with, the file names. */
    public static final class Submission {
        public final Map<String, String> fields;
        public final List<String> fileNames;
        public final String token;

        Submission(Map<String, String> fields, List<String> fileNames, String token) {
            this.fields = fields;
            this.fileNames = fileNames;
            this.token = token;
        }
    }

    private final HttpServer server;
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final Map<String, String> files = new ConcurrentHashMap<>();
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private final List<Submission> submissions = Collections.synchronizedList(new ArrayList<>());

    public FeedbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2/auth", this::auth);
        server.createContext("/v2/feedback", this::feedback);
        server.createContext("/apps/", this::file);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Registers an app that may get a token. */
    public FeedbackServer addApp(String appId, String appSecret) {
        secrets.put(appId, appSecret);
        return this;
    }

    /** Serves body at /apps/{appId}/{fileName}. */
    public FeedbackServer putFile(String appId, String fileName, String body) {
        files.put("/apps/" + appId + "/" + fileName, body);
        return this;
    }

    public List<Submission> submissions() {
        synchronized (submissions) {
            return new ArrayList<>(submissions);
        }
    }

    public Set<String> issuedTokens() {
        synchronized (tokens) {
            return new HashSet<>(tokens);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void auth(HttpExchange exchange) throws IOException {
        try {
            JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String appId = body.optString("app_id");
            String secret = secrets.get(appId);
            if (!"POST".equals(exchange.getRequestMethod()) || secret == null || !secret.equals(body.optString("app_secret"))) {
                error(exchange, 401, "invalid app_id or app_secret");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            send(exchange, 200, new JSONObject().put("data", new JSONObject().put("access_token", token)).toString());
        } catch (JSONException e) {
            error(exchange, 400, "bad request");
        }
    }

    private void feedback(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        if (token == null || !tokens.contains(token)) {
            error(exchange, 401, "invalid token");
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(exchange.getRequestMethod()) || b < 0) {
            error(exchange, 400, "multipart form expected");
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        List<String> fileNames = new ArrayList<>();
        parseMultipart(readAll(exchange.getRequestBody()), type.substring(b + 9).replace("\"", ""), fields, fileNames);
        if (!fields.containsKey("app_id") || !fields.containsKey("feedback_type_id")) {
            error(exchange, 422, "app_id and feedback_type_id are required");
            return;
        }
        submissions.add(new Submission(fields, fileNames, token));
        try {
            send(exchange, 200, new JSONObject().put("data", new JSONObject().put("id", submissions.size())).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        String body = files.get(exchange.getRequestURI().getPath());
        if (body == null) {
            error(exchange, 404, "not found");
        } else {
            send(exchange, 200, body);
        }
    }

    /** Splits a multipart/form-data body (ISO-8859-1 keeps the bytes) into text fields and file names. */
    private static void parseMultipart(byte[] raw, String boundary, Map<String, String> fields, List<String> fileNames) {
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                fileNames.add(fileName);
            } else if (name != null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) return null;
        int start = i + marker.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        try {
            send(exchange, status, new JSONObject().put("error",
                    new JSONObject().put("status", status).put("message", message)).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
