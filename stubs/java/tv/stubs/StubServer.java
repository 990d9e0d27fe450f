package tv.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server (see tv.branerex.network.ApiService): a small HTTP server on
 * 127.0.0.1 that answers playlist.json, channeldata.json and feedback from the data folder
 * (stubs/data/playlist.json) and serves the files under its files/ folder at /files/NAME.
 *
 * In the data file, programmes are [start, stop, title] with start and stop in minutes from now,
 * stream urls are paths on this server, and a channel's "channeldata" object is what
 * channeldata.json answers for it. Keys starting with "_" are notes and are not sent.
 */
public class StubServer {
    private static final String API = "/tvapp_android_v5_api/";

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Object> overrides = new LinkedHashMap<>();
    private int failStatus = 0;
    private volatile boolean keepNoStream = false;

    public StubServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts a server for the data folder stubs/data; port 0 takes any free port.
     */
    public static StubServer start(int port) throws IOException {
        return new StubServer(new File("stubs/data"), port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The posted feedback forms, in order, with decoded fields.
     */
    public List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /**
     * Every request seen, in order, as "METHOD /path?query".
     */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * Replaces a top-level playlist key (version_code, alert, interval, now...) in later answers;
     * a null value restores the data file's value.
     */
    public synchronized void setOverride(String key, Object value) {
        if (value == null)
            overrides.remove(key);
        else
            overrides.put(key, value);
    }

    /**
     * Answers the next playlist or feedback request with this HTTP status and an empty body.
     */
    public synchronized void failNext(int status) {
        failStatus = status;
    }

    /**
     * While set, channeldata.json answers nostream for every stream asked for, as a server does
     * whose channel has no stream that works.
     */
    public void keepNoStream(boolean on) {
        keepNoStream = on;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + path + (query != null ? "?" + query : ""));

            int status = 0;
            if (path.equals(API + "playlist.json") || path.equals(API + "feedback")) {
                synchronized (this) {
                    status = failStatus;
                    failStatus = 0;
                }
            }
            if (status != 0) {
                send(ex, status, "text/plain", new byte[0]);
            } else if (path.equals(API + "playlist.json")) {
                sendJson(ex, playlist());
            } else if (path.startsWith(API) && path.endsWith("/channeldata.json")) {
                String id = path.substring(API.length(), path.length() - "/channeldata.json".length());
                JSONObject channel = channelData(id, parseForm(query != null ? query : "").get("stream_id"));
                if (channel == null)
                    send(ex, 404, "text/plain", "no such channel".getBytes(StandardCharsets.UTF_8));
                else
                    sendJson(ex, new JSONObject().put("channel", channel));
            } else if (path.equals(API + "feedback") && ex.getRequestMethod().equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                feedback.add(parseForm(body));
                sendJson(ex, new JSONObject().put("status", "ok"));
            } else if (path.startsWith("/files/")) {
                sendFile(ex, path.substring("/files/".length()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JSONObject readData() throws IOException, JSONException {
        byte[] bytes = Files.readAllBytes(new File(dataDir, "playlist.json").toPath());
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    /**
     * The data file with programme times made absolute, stream urls on this server, "now" set to
     * the current time and the overrides applied.
     */
    private JSONObject playlist() throws IOException, JSONException {
        JSONObject data = readData();
        long now = System.currentTimeMillis() / 1000;
        JSONArray channels = data.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject ch = channels.getJSONObject(i);
            ch.remove("channeldata");
            absoluteUrls(ch.optJSONArray("streams"));
            JSONArray programs = ch.optJSONArray("programs");
            for (int j = 0; programs != null && j < programs.length(); j++) {
                JSONArray p = programs.getJSONArray(j);
                p.put(0, now + p.getLong(0) * 60);
                p.put(1, now + p.getLong(1) * 60);
            }
        }
        data.put("now", now);
        synchronized (this) {
            for (Map.Entry<String, Object> e : overrides.entrySet())
                data.put(e.getKey(), e.getValue());
        }
        dropNotes(data);
        return data;
    }

    /**
     * The "channeldata" of the channel with this id, with defaults for missing keys (streams
     * default to the channel's own), or null for an unknown id. "nostream" is sent only while the
     * asked stream_id is not one of the answer's streams, as once the app has moved to them it is
     * told no more.
     */
    private JSONObject channelData(String id, String streamId) throws IOException, JSONException {
        JSONArray channels = readData().optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject ch = channels.getJSONObject(i);
            if (!String.valueOf(ch.optInt("id", -1)).equals(id))
                continue;
            JSONObject info = ch.optJSONObject("channeldata");
            if (info == null)
                info = new JSONObject();
            JSONObject answer = new JSONObject();
            answer.put("maintenance", info.optBoolean("maintenance", false));
            answer.put("message", info.optString("message", ""));
            JSONArray streams = info.optJSONArray("streams");
            if (streams == null)
                streams = ch.optJSONArray("streams");
            answer.put("streams", streams);
            boolean asked = false;
            for (int j = 0; streams != null && j < streams.length(); j++)
                asked |= String.valueOf(streams.getJSONObject(j).optInt("id")).equals(streamId);
            answer.put("nostream", keepNoStream || info.optBoolean("nostream", false) && !asked);
            absoluteUrls(answer.optJSONArray("streams"));
            return answer;
        }
        return null;
    }

    private void absoluteUrls(JSONArray streams) throws JSONException {
        for (int i = 0; streams != null && i < streams.length(); i++) {
            JSONObject s = streams.getJSONObject(i);
            String url = s.optString("url", "");
            if (url.startsWith("/"))
                s.put("url", baseUrl() + url);
        }
    }

    private static void dropNotes(JSONObject json) {
        Iterator<String> keys = json.keys();
        List<String> notes = new ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.startsWith("_"))
                notes.add(key);
        }
        for (String key : notes)
            json.remove(key);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        File dir = new File(dataDir, "files").getCanonicalFile();
        File file = new File(dir, name).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(dir.getPath() + File.separator)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".ts") ? "video/mp2t" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * Starts the server on the port given as argument (default any free port) and prints its url.
     */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }
}
