// Stand-in for the app's backend: the cook list, reserved goods at stations, distributor labels, the device commands with the frames the device sends back, and app bug reports.
package com.norvadex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

class CookRoutes {

    private static final String[] STATUS = {"", "空闲", "已预订", "仓门已开", "待烹饪", "等待烹饪", "烹饪中", "可取餐", "超时取餐", "",
            "开门超时", "断电中断", "断电未烹饪", "断电烹饪中断", "断电烹饪完成", "", "设备故障"};
    private static final String[] GOODS = {"goods_id", "goods_name", "doscode", "boxtype_id", "goodscookingrule_id", "cookinglength", "img_guidance"};
    private static final int HOLD_SECONDS = 120;
    private static final ScheduledExecutorService DEVICE = Executors.newSingleThreadScheduledExecutor(run -> {
        Thread thread = new Thread(run, "device-frames");
        thread.setDaemon(true);
        return thread;
    });

    static void register(Api api) {
        api.add("GET", "cook", true, CookRoutes::cookList);
        api.add("GET", "reserveorder", true, CookRoutes::reserved);
        api.add("POST", "reserveorder/boundgoods", true, CookRoutes::collect);
        api.add("GET", "distributor/indexgoods", true, CookRoutes::distributorGoods);
        api.add("POST", "device/reserve", true, CookRoutes::reserve);
        api.add("POST", "device/openthedoor", true, CookRoutes::openDoor);
        api.add("GET", "device/usercookinginfo", true, CookRoutes::cookingInfo);
        api.add("POST", "device/startcooking", true, CookRoutes::startCooking);
        api.add("POST", "device/giveupcooking", true, CookRoutes::giveUp);
        api.add("POST", "device/takefoodtoopenthedoor", true, CookRoutes::takeOut);
        api.add("POST", "device/returngoods", true, CookRoutes::returnGoods);
    }

    private static JsonElement cookList(Api.Call c) throws Api.Fail {
        JsonArray rows = new JsonArray();
        for (JsonElement e : c.state.findAll("boxes", "user_id", c.userId())) {
            JsonObject box = e.getAsJsonObject();
            JsonObject device = c.state.device(State.str(box, "device_id"));
            int status = status(box);
            JsonObject row = merge(State.copy(box, "device_id", "devicebox_id", "devicebox_code", "operation_sn",
                    "ordered_timeout_at", "done_at"), box.getAsJsonObject("goods"));
            row.addProperty("category", 1);
            row.addProperty("device_sn", State.str(device, "device_sn"));
            row.addProperty("device_shortname", State.str(device, "device_shortname"));
            row.addProperty("devicebox_nameshow", boxName(box));
            row.addProperty("deviceboxstatus_id", status);
            row.addProperty("deviceboxstatus_nameshow", STATUS[status]);
            rows.add(row);
        }
        for (JsonElement e : c.state.findAll("cookgoods", "user_id", c.userId())) {
            JsonObject row = State.copy(e.getAsJsonObject(), GOODS);
            row.addProperty("category", 2);
            rows.add(row);
        }
        for (JsonElement e : c.state.findAll("reserveorders", "user_id", c.userId())) {
            JsonObject order = e.getAsJsonObject();
            if ("1".equals(State.str(order, "takestatus_id"))) {
                JsonObject station = c.state.station(State.str(order, "station_id"));
                JsonObject row = State.copy(order, "goods_id", "goods_name", "ordergoods_id");
                row.addProperty("category", 3);
                row.add("take_station_id", order.get("station_id"));
                row.addProperty("station_shortname", State.str(station, "station_shortname"));
                row.addProperty("introduction", State.str(station, "station_name"));
                rows.add(row);
            }
        }
        return Api.nonEmpty(rows);
    }

    private static JsonElement reserved(Api.Call c) throws Api.Fail {
        JsonArray list = new JsonArray();
        String shortName = State.str(c.state.station(c.arg("station_id")), "station_shortname");
        for (JsonElement e : c.state.findAll("reserveorders", "user_id", c.userId())) {
            JsonObject order = e.getAsJsonObject();
            if (same(order, "station_id", c.arg("station_id"))) {
                JsonObject bean = State.copy(order, "ordergoods_id", "goods_name", "brand_name", "brand_logo", "takestatus_id",
                        "date_delivery", "boxtype_id");
                bean.addProperty("takestatus_name", same(order, "takestatus_id", "2") ? "已领取" : "待领取");
                bean.addProperty("takestation_shortname", shortName);
                list.add(bean);
            }
        }
        return Api.nonEmpty(list);
    }

    private static JsonElement collect(Api.Call c) throws Api.Fail {
        for (JsonElement e : c.state.findAll("reserveorders", "user_id", c.userId())) {
            JsonObject order = e.getAsJsonObject();
            if (same(order, "doscode", c.arg("doscode")) && same(order, "station_id", c.arg("station_id"))) {
                if (!same(order, "takestatus_id", "1")) {
                    throw new Api.Fail("400", "该餐品已领取");
                }
                order.addProperty("takestatus_id", 2);
                JsonObject goods = State.copy(order, GOODS);
                goods.addProperty("user_id", c.userId());
                c.state.list("cookgoods").add(goods);
                c.msg = "领餐成功";
                return State.copy(order, "ordergoods_id");
            }
        }
        throw new Api.Fail("400", "未找到您在此站点预订的餐品");
    }

    private static JsonElement distributorGoods(Api.Call c) throws Api.Fail {
        String distributor = State.str(c.user, "distributor_id");
        if (distributor == null || "0".equals(distributor) || !distributor.equals(c.arg("distributor_id"))) {
            throw new Api.Fail("400", "您不是经销商");
        }
        JsonObject goods = distributorGoods(c, c.arg("doscode"));
        if (goods == null) {
            throw new Api.Fail("800", "未找到该餐品");
        }
        return State.copy(goods, "goods_id", "goods_name", "img_logo", "boxtype_id", "cookingclass_id", "cookinglength", "doscode");
    }

    private static JsonElement reserve(Api.Call c) throws Api.Fail {
        String[] info = String.valueOf(c.arg("goods_info")).split("&");
        if (info.length < 3) {
            throw new Api.Fail("400", "参数错误");
        }
        for (JsonElement e : c.state.list("boxes")) {
            if (same(e.getAsJsonObject().getAsJsonObject("goods"), "doscode", info[1])) {
                throw new Api.Fail("2044", "该餐品已在烹饪仓中，请勿重复预订");
            }
        }
        JsonObject goods = null;
        for (JsonElement e : c.state.findAll("cookgoods", "user_id", c.userId())) {
            goods = same(e.getAsJsonObject(), "doscode", info[1]) ? e.getAsJsonObject() : goods;
        }
        JsonObject labelled = goods != null ? goods : distributorGoods(c, info[1]);
        if (labelled == null) {
            throw new Api.Fail("400", "餐品不存在");
        }
        String deviceId = c.arg("device_id");
        if (!c.user.has("device_ids") || !c.user.getAsJsonArray("device_ids").contains(new JsonPrimitive(Integer.valueOf(deviceId)))) {
            throw new Api.Fail("400", "请先绑定该设备");
        }
        String type = "1".equals(c.arg("global")) ? "0" : "1".equals(c.arg("general")) ? "1" : "1".equals(c.arg("special")) ? "2" : "";
        JsonObject box = null;
        for (JsonElement e : c.state.findAll("boxes", "device_id", deviceId)) {
            JsonObject b = e.getAsJsonObject();
            box = box == null && status(b) == 1 && same(b, "boxtype_id", type) ? b : box;
        }
        if (box == null) {
            throw new Api.Fail("400", "该设备暂无可用仓位");
        }
        c.state.list("cookgoods").remove(goods);
        box.addProperty("deviceboxstatus_id", 2);
        box.addProperty("user_id", c.userId());
        box.addProperty("operation_sn", info[2]);
        box.addProperty("ordered_timeout_at", now() + HOLD_SECONDS);
        box.add("goods", goods != null ? goods : State.copy(labelled, GOODS));
        push(c, box, 1000, "b", null);
        JsonObject bean = State.copy(labelled, "goods_name", "doscode", "goodscookingrule_id", "img_guidance", "cookinglength");
        bean.addProperty("devicebox_code", State.str(box, "devicebox_code"));
        bean.addProperty("devicebox_name", boxName(box));
        bean.addProperty("devicebox_nameshow", boxName(box));
        bean.addProperty("operation_sn", info[2]);
        bean.addProperty("ordered_timeout_at", HOLD_SECONDS);
        JsonArray list = new JsonArray();
        list.add(bean);
        return list;
    }

    private static JsonElement openDoor(Api.Call c) throws Api.Fail {
        JsonObject box = box(c, atCode(c), 2, 3, 4);
        push(c, box, 1000, "c", () -> box.addProperty("deviceboxstatus_id", 3));
        push(c, box, 4000, "d", () -> {
            if (status(box) == 3) {
                box.addProperty("deviceboxstatus_id", 4);
            }
        });
        return null;
    }

    private static JsonElement cookingInfo(Api.Call c) throws Api.Fail {
        JsonObject box = box(c, b -> same(b, "operation_sn", c.arg("operation_sn")));
        JsonObject info = State.copy(box, "operation_sn", "devicebox_id");
        info.addProperty("deviceboxstatus_id", status(box));
        merge(info, State.copy(box.getAsJsonObject("goods"), "goods_name", "doscode", "goodscookingrule_id"));
        return new JsonPrimitive(info.toString());
    }

    private static JsonElement startCooking(Api.Call c) throws Api.Fail {
        JsonObject box = box(c, atCode(c), 4);
        push(c, box, 1000, "j", () -> {
            box.addProperty("deviceboxstatus_id", 6);
            box.addProperty("done_at", now() + box.getAsJsonObject("goods").get("cookinglength").getAsLong());
        });
        return null;
    }

    private static JsonElement giveUp(Api.Call c) throws Api.Fail {
        JsonObject box = box(c, atCode(c), 2, 3, 4);
        push(c, box, 1000, status(box) == 2 ? "j" : "e", () -> free(c, box, true));
        return null;
    }

    private static JsonElement takeOut(Api.Call c) throws Api.Fail {
        JsonObject box = box(c, atCode(c).and(b -> same(b, "operation_sn", c.arg("operation_sn"))), 7, 8, 11, 12, 13, 14);
        push(c, box, 1000, "i", () -> {
            if (status(box) <= 8) {
                free(c, box, false);
            }
        });
        return null;
    }

    private static JsonElement returnGoods(Api.Call c) throws Api.Fail {
        JsonObject box = box(c, b -> same(b, "operation_sn", c.arg("operation_sn")), 10, 11, 12, 13, 14, 16);
        free(c, box, "1".equals(c.arg("is_return")));
        return null;
    }

    private static JsonObject box(Api.Call c, Predicate<JsonObject> match, int... states) throws Api.Fail {
        for (JsonElement e : c.state.findAll("boxes", "user_id", c.userId())) {
            JsonObject box = e.getAsJsonObject();
            if (match.test(box)) {
                if (states.length > 0 && Arrays.stream(states).noneMatch(s -> s == status(box))) {
                    throw new Api.Fail("400", "仓位状态已变化，请刷新后重试");
                }
                return box;
            }
        }
        throw new Api.Fail("400", "仓位不存在");
    }

    private static Predicate<JsonObject> atCode(Api.Call c) {
        String code = c.arg("devicebox_code");
        return b -> same(b, "device_id", c.arg("device_id")) && code != null && code.matches("\\d+")
                && Integer.parseInt(code) == b.get("devicebox_code").getAsInt();
    }

    private static int status(JsonObject box) {
        int status = box.get("deviceboxstatus_id").getAsInt();
        if (status == 2 && box.get("ordered_timeout_at").getAsLong() <= now()
                || status == 6 && box.get("done_at").getAsLong() <= now()) {
            box.addProperty("deviceboxstatus_id", status == 2 ? 10 : 7);
            return status(box);
        }
        return status;
    }

    private static void free(Api.Call c, JsonObject box, boolean goodsBack) {
        JsonObject goods = box.remove("goods").getAsJsonObject();
        for (String key : new String[]{"user_id", "operation_sn", "ordered_timeout_at", "done_at"}) {
            box.remove(key);
        }
        box.addProperty("deviceboxstatus_id", 1);
        if (goodsBack && goods.has("user_id")) {
            c.state.list("cookgoods").add(goods);
        }
    }

    /**
     * The box's device sends a frame after the answer and the box changes with it; a powered-off device sends none,
     * and nothing is sent once the state is reloaded.
     */
    private static void push(Api.Call c, JsonObject box, long delayMillis, String mark, Runnable change) {
        JsonObject device = c.state.device(State.str(box, "device_id"));
        if ("0".equals(State.str(device, "devicestatus_id"))) {
            return;
        }
        String userId = c.userId();
        String token = c.socket.commandToken(userId);
        String operation = State.str(box, "operation_sn");
        State state = c.state;
        JsonObject data = state.data;
        DEVICE.schedule(() -> {
            synchronized (state) {
                if (token == null || !token.equals(c.socket.commandToken(userId)) || !same(box, "operation_sn", operation)
                        || state.data != data) {
                    return;
                }
                if (change != null) {
                    change.run();
                }
            }
            c.socket.push(userId, mark, State.str(device, "device_sn"), State.str(box, "devicebox_code"), null);
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    private static JsonObject distributorGoods(Api.Call c, String doscode) {
        for (JsonElement e : c.state.findAll("distributorgoods", "doscode", doscode)) {
            if (same(e.getAsJsonObject(), "distributor_id", State.str(c.user, "distributor_id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String boxName(JsonObject box) {
        return box.get("devicebox_code").getAsInt() + "号仓";
    }

    private static boolean same(JsonObject o, String key, String value) {
        return value != null && value.equals(State.str(o, key));
    }

    private static JsonObject merge(JsonObject to, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            to.add(e.getKey(), e.getValue());
        }
        return to;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
