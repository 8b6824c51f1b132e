// Stand-in for the app's backend: the data the routes read and change, loaded from the data file.
package com.norvadex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class State {

    public static final String DIGITS = "0123456789";
    public static final String HEX = "0123456789abcdef";

    private final File file;
    private static final Random RANDOM = new Random();
    public JsonObject data;
    public final Map<String, String> smsCodes = new HashMap<>();

    State(File file) throws IOException {
        this.file = file;
        load();
    }

    void load() throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        smsCodes.clear();
    }

    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public JsonArray findAll(String list, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(list)) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                out.add(e);
            }
        }
        return out;
    }

    public JsonObject find(String list, String key, String value) {
        JsonArray all = findAll(list, key, value);
        return all.size() == 0 ? null : all.get(0).getAsJsonObject();
    }

    public JsonObject user(String userId) {
        return find("users", "user_id", userId);
    }

    public JsonObject userByPhone(String phone) {
        return find("users", "username", phone);
    }

    /** The user of that phone; a phone not known yet becomes a new user with nothing bound. */
    public JsonObject userOrNew(String phone) {
        JsonObject user = userByPhone(phone);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", String.valueOf(nextId("users", "user_id")));
            user.addProperty("username", phone);
            user.addProperty("nickname", phone);
            list("users").add(user);
        }
        return user;
    }

    public JsonObject station(String stationId) {
        return find("stations", "station_id", stationId);
    }

    public JsonObject stationBySn(String sn) {
        return find("stations", "station_sn", sn);
    }

    public JsonObject device(String deviceId) {
        return find("devices", "device_id", deviceId);
    }

    public JsonObject deviceBySn(String sn) {
        return find("devices", "device_sn", sn);
    }

    public int nextId(String list, String key) {
        int max = 0;
        for (JsonElement e : list(list)) {
            String id = str(e.getAsJsonObject(), key);
            if (id != null && id.matches("\\d+")) {
                max = Math.max(max, Integer.parseInt(id));
            }
        }
        return max + 1;
    }

    public static String random(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
        return to;
    }

    public static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }
}
