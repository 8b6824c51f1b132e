// Stand-in for the app's servers: the REST backend, the device socket and the file host, on 127.0.0.1.
package com.norvadex.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandIn {

    public static final String HOST = "127.0.0.1";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Api api = new Api();
    private final State state;
    private final File files;
    private final DeviceSocket socket;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public StandIn(File dataFile, int httpPort, int socketPort) throws IOException {
        LoginRoutes.register(api);
        MainRoutes.register(api);
        BindRoutes.register(api);
        UserRoutes.register(api);
        OrderRoutes.register(api);
        CookRoutes.register(api);
        BuyRoutes.register(api);
        PayRoutes.register(api);
        DistributorRoutes.register(api);
        state = new State(dataFile);
        files = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        socket = new DeviceSocket(socketPort);
        http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        http.createContext("/v1/", this::answer);
        http.createContext("/files/", this::file);
        http.setExecutor(pool);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        StandIn standIn = new StandIn(new File(args.length > 0 ? args[0] : "stubs/server/data.json"),
                args.length > 1 ? Integer.parseInt(args[1]) : 18080, args.length > 2 ? Integer.parseInt(args[2]) : 16666);
        System.out.println("API " + standIn.baseUrl());
        System.out.println("Socket " + HOST + ":" + standIn.socketPort());
        System.out.println("Files " + standIn.fileBase());
    }

    public String baseUrl() {
        return "http://" + HOST + ":" + port() + "/v1/";
    }

    public String fileBase() {
        return "http://" + HOST + ":" + port() + "/files/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int socketPort() {
        return socket.port();
    }

    public State state() {
        return state;
    }

    public DeviceSocket socket() {
        return socket;
    }

    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.smsCodes.get(phone);
        }
    }

    /** Logs the phone in as the app does (a code, then the login) and gives the login's data as JSON. */
    public String login(String phone) {
        synchronized (state) {
            JsonObject body = new JsonObject();
            body.addProperty("aid", "5");
            body.addProperty("username", phone);
            api.handle("POST", "smscode/sendlogincode", new HashMap<>(), body, state, socket);
            body.addProperty("sms_code", state.smsCodes.get(phone));
            return api.handle("POST", "default/login", new HashMap<>(), body, state, socket)
                    .getAsJsonObject("data").get("responsedata").toString();
        }
    }

    public void reset() {
        synchronized (state) {
            try {
                state.load();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        socket.close();
    }

    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/v1/".length());
        JsonObject body = new JsonObject();
        try {
            JsonElement parsed = new JsonParser().parse(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
            if (parsed.isJsonObject()) {
                body = parsed.getAsJsonObject();
            }
        } catch (JsonParseException ignored) {
        }
        JsonObject answer;
        synchronized (state) {
            answer = api.handle(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery()), body, state, socket);
        }
        System.out.println(ex.getRequestMethod() + " " + path + " " + answer.getAsJsonObject("data").get("responsecode").getAsString());
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/files/".length());
        File f = new File(files, key);
        if (key.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, key.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
