// Stand-in for the app's backend: the home page calls (adverts, bound station and devices, messages, new-user coupons, socket token).
package com.norvadex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MainRoutes {

    static void register(Api api) {
        api.add("GET", "advertisement", false, MainRoutes::adverts);
        api.add("GET", "device", true, MainRoutes::devices);
        api.add("POST", "message", true, MainRoutes::messages);
        api.add("POST", "coupon", true, MainRoutes::coupon);
        api.add("POST", "user/returnsockettoken", true, MainRoutes::socketToken);
    }

    private static JsonElement adverts(Api.Call c) throws Api.Fail {
        String category = c.arg("category_id");
        return Api.nonEmpty(category == null ? c.state.list("adverts") : c.state.findAll("adverts", "category_id", category));
    }

    private static JsonElement devices(Api.Call c) throws Api.Fail {
        JsonObject station = c.state.station(State.str(c.user, "station_id"));
        JsonArray devices = new JsonArray();
        if (c.user.has("device_ids")) {
            for (JsonElement id : c.user.getAsJsonArray("device_ids")) {
                JsonObject device = c.state.device(id.getAsString());
                JsonObject bean = State.copy(device, "device_id", "device_sn", "device_name", "device_shortname",
                        "devicestatus_id", "distributor_id");
                int free = 0;
                for (JsonElement box : c.state.findAll("boxes", "device_id", id.getAsString())) {
                    free += "1".equals(State.str(box.getAsJsonObject(), "deviceboxstatus_id")) ? 1 : 0;
                }
                bean.addProperty("boxsum", free);
                devices.add(bean);
            }
        }
        if (station == null && devices.size() == 0) {
            throw new Api.Fail("800", "暂无绑定设备");
        }
        JsonObject box = station == null ? new JsonObject()
                : State.copy(station, "station_id", "station_sn", "station_name", "station_shortname");
        if (station == null) {
            box.addProperty("station_id", 0);
        }
        box.add("device", devices);
        return box;
    }

    private static JsonElement messages(Api.Call c) throws Api.Fail {
        return Api.nonEmpty(c.state.findAll("messages", "user_id", c.userId()));
    }

    private static JsonElement coupon(Api.Call c) throws Api.Fail {
        JsonArray coupons = c.state.findAll("coupons", "newuser", "1");
        if (coupons.size() == 0) {
            throw new Api.Fail("800", "暂无可领取的优惠券");
        }
        for (JsonElement e : coupons) {
            String couponId = State.str(e.getAsJsonObject(), "coupon_id");
            for (JsonElement mine : c.state.findAll("usercoupons", "user_id", c.userId())) {
                if (couponId.equals(State.str(mine.getAsJsonObject(), "coupon_id"))) {
                    throw new Api.Fail("2049", "您已领取过新人优惠券");
                }
            }
        }
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : coupons) {
            JsonObject coupon = e.getAsJsonObject();
            JsonObject mine = new JsonObject();
            mine.addProperty("usercoupon_id", String.valueOf(c.state.nextId("usercoupons", "usercoupon_id")));
            mine.addProperty("user_id", c.userId());
            mine.addProperty("coupon_id", State.str(coupon, "coupon_id"));
            mine.addProperty("station_id", c.arg("station_id"));
            mine.addProperty("status_id", "1");
            mine.addProperty("valid_begin_at", State.time(now));
            mine.addProperty("valid_end_at", State.time(now + coupon.get("valid_days").getAsLong() * 86400));
            c.state.list("usercoupons").add(mine);
        }
        c.msg = "领取成功";
        return null;
    }

    private static JsonElement socketToken(Api.Call c) throws Api.Fail {
        c.socket.tie(c.arg("clientid"), c.userId());
        return null;
    }
}
