// Stand-in for the app's backend: the route registry, the sign and token checks and the answer envelope.
package com.norvadex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Api {

    public interface Handler {
        JsonElement handle(Call call) throws Fail;
    }

    public static class Fail extends Exception {
        public final String code;
        public final JsonElement data;

        public Fail(String code, String msg) {
            this(code, msg, null);
        }

        public Fail(String code, String msg, JsonElement data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    public static class Call {
        public final Map<String, String> query;
        public final JsonObject body;
        public final State state;
        public final DeviceSocket socket;
        public JsonObject user;
        public String msg = "成功";

        Call(Map<String, String> query, JsonObject body, State state, DeviceSocket socket) {
            this.query = query;
            this.body = body;
            this.state = state;
            this.socket = socket;
        }

        public String arg(String key) {
            String value = State.str(body, key);
            return value != null ? value : query.get(key);
        }

        public String userId() {
            return State.str(user, "user_id");
        }
    }

    private static class Route {
        final boolean signed;
        final Handler handler;

        Route(boolean signed, Handler handler) {
            this.signed = signed;
            this.handler = handler;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();

    public void add(String method, String path, boolean signed, Handler handler) {
        routes.put(method + " " + path, new Route(signed, handler));
    }

    JsonObject handle(String method, String path, Map<String, String> query, JsonObject body, State state, DeviceSocket socket) {
        Route route = routes.get(method + " " + path);
        Call call = new Call(query, body, state, socket);
        String code = "200";
        JsonElement data = null;
        try {
            if (route == null) {
                throw new Fail("404", "接口不存在");
            }
            if (route.signed) {
                check(call);
            }
            data = route.handler.handle(call);
        } catch (Fail f) {
            code = f.code;
            call.msg = f.getMessage();
            data = f.data;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = "500";
            call.msg = "服务器错误";
            data = null;
        }
        JsonObject result = new JsonObject();
        result.addProperty("responsecode", code);
        result.addProperty("responsemsg", call.msg);
        result.add("responsedata", data == null ? JsonNull.INSTANCE : data);
        JsonObject envelope = new JsonObject();
        envelope.add("data", result);
        return envelope;
    }

    private static void check(Call call) throws Fail {
        String token = call.arg("access_token");
        String userId = call.arg("user_id");
        JsonObject user = userId == null ? null : call.state.user(userId);
        if (user == null || token == null || !token.equals(State.str(user, "access_token"))) {
            throw new Fail("401", "登录已失效，请重新登录");
        }
        if (!signs(call, token, State.str(user, "auth_key")).contains(call.arg("sign"))) {
            throw new Fail("400", "签名错误");
        }
        call.user = user;
    }

    private static List<String> signs(Call call, String token, String authKey) {
        Map<String, String> params = new TreeMap<>();
        List<String> whole = new ArrayList<>();
        if (call.body.size() == 0) {
            params.putAll(call.query);
        }
        for (Map.Entry<String, JsonElement> e : call.body.entrySet()) {
            JsonElement v = e.getValue();
            String text = v.isJsonNull() ? "null" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
            params.put(e.getKey(), text);
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() && text.matches("-?\\d+")) {
                whole.add(e.getKey());
            }
        }
        params.remove("sign");
        params.remove("tamptime");
        params.remove("access_token");
        whole.retainAll(params.keySet());
        int n = Math.min(whole.size(), 8);
        List<String> out = new ArrayList<>();
        for (int mask = 0; mask < 1 << n; mask++) {
            Map<String, String> p = new TreeMap<>(params);
            for (int i = 0; i < n; i++) {
                if ((mask >> i & 1) == 1) {
                    p.put(whole.get(i), p.get(whole.get(i)) + ".0");
                }
            }
            out.add(sign(p, token, authKey));
        }
        return out;
    }

    public static String sign(Map<String, String> params, String accessToken, String authKey) {
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            joined.append(joined.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        String md5 = md5(joined + "&" + accessToken + "&idosxiutai&" + authKey);
        return Base64.getEncoder().encodeToString(md5.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JsonArray nonEmpty(JsonArray list) throws Fail {
        if (list.size() == 0) {
            throw new Fail("800", "暂无数据");
        }
        return list;
    }

    /** The entries of the page the call asks for ("page", from 1), size to a page; keys picks the fields. */
    public static JsonArray page(Call c, JsonArray all, int size, String... keys) {
        String arg = c.arg("page");
        int page = arg != null && arg.matches("\\d+") ? Math.max(1, Integer.parseInt(arg)) : 1;
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            out.add(keys.length == 0 ? all.get(i) : State.copy(all.get(i).getAsJsonObject(), keys));
        }
        return out;
    }
}
