// Stand-in for the app's backend: binding and unbinding the user's station and heating devices.
package com.norvadex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class BindRoutes {

    static void register(Api api) {
        api.add("GET", "station", true, BindRoutes::bindStation);
        api.add("POST", "device", true, BindRoutes::bindDevice);
        api.add("DELETE", "station/userdeletestation", true, BindRoutes::unbindStation);
        api.add("DELETE", "device/deletedevice", true, BindRoutes::unbindDevice);
    }

    private static JsonElement bindStation(Api.Call c) throws Api.Fail {
        JsonObject station = c.state.stationBySn(c.arg("sn"));
        if (station == null) {
            throw new Api.Fail("400", "冰箱不存在");
        }
        if (c.user.has("station_id")) {
            throw new Api.Fail("400", "您已绑定冰箱，请删除后重试！");
        }
        c.user.add("station_id", station.get("station_id"));
        c.msg = "绑定成功";
        return State.copy(station, "station_id");
    }

    private static JsonElement bindDevice(Api.Call c) throws Api.Fail {
        JsonObject device = c.state.deviceBySn(c.arg("sn"));
        if (device == null) {
            throw new Api.Fail("400", "设备不存在");
        }
        JsonArray ids = deviceIds(c.user);
        if (ids.contains(device.get("device_id"))) {
            throw new Api.Fail("400", "该设备已绑定");
        }
        if (ids.size() >= 3) {
            throw new Api.Fail("400", "每人最多绑定三台设备");
        }
        ids.add(device.get("device_id"));
        c.msg = "绑定成功";
        return null;
    }

    private static JsonElement unbindStation(Api.Call c) throws Api.Fail {
        String id = c.arg("station_id");
        if (id == null || !id.equals(State.str(c.user, "station_id"))) {
            throw new Api.Fail("400", "未绑定该冰箱");
        }
        c.user.remove("station_id");
        c.msg = "解绑成功";
        return null;
    }

    private static JsonElement unbindDevice(Api.Call c) throws Api.Fail {
        JsonObject device = c.state.deviceBySn(c.arg("sn"));
        if (device == null || !deviceIds(c.user).remove(device.get("device_id"))) {
            throw new Api.Fail("400", "未绑定该设备");
        }
        c.msg = "解绑成功";
        return null;
    }

    private static JsonArray deviceIds(JsonObject user) {
        if (!user.has("device_ids")) {
            user.add("device_ids", new JsonArray());
        }
        return user.getAsJsonArray("device_ids");
    }
}
