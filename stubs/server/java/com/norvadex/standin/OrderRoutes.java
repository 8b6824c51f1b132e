// Stand-in for the app's backend: the user's orders and the distributor's orders, ten to a page, and their details.
package com.norvadex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class OrderRoutes {

    static void register(Api api) {
        api.add("GET", "order/indexuserorder", true, c -> rows(c, c.state.findAll("orders", "user_id", c.userId()), "goodsdetails"));
        api.add("GET", "distributororder", true, c -> rows(c, manages(c, c.arg("distributor_id"))
                ? c.state.findAll("distributororders", "distributor_id", c.arg("distributor_id")) : new JsonArray(), "goods"));
        api.add("GET", "order/orderview", true, OrderRoutes::order);
        api.add("GET", "distributororder/orderview", true, OrderRoutes::distributorOrder);
    }

    private static boolean manages(Api.Call c, String distributorId) {
        return "1".equals(State.str(c.user, "is_distributormanager")) && distributorId != null
                && distributorId.equals(State.str(c.user, "distributor_id"));
    }

    /** Newest first; a distributor order's id goes in distributor_id, where the app reads it. */
    private static JsonElement rows(Api.Call c, JsonArray orders, String goodsKey) throws Api.Fail {
        JsonArray rows = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject order = orders.get(i).getAsJsonObject();
            JsonObject row = State.copy(order, "order_id", "created_at", "timeout_at", "fee_total", "status_id", "paystatus_id");
            if (order.has("distributororder_id")) {
                row.add("distributor_id", order.get("distributororder_id"));
            }
            JsonObject station = c.state.station(State.str(order, "station_id"));
            row.add("station_shortname", station.get("station_shortname"));
            JsonArray goods = order.getAsJsonArray(goodsKey);
            int units = 0;
            for (JsonElement e : goods) {
                units += e.getAsJsonObject().get("amount").getAsInt();
            }
            row.add("goods_name", goods.get(0).getAsJsonObject().get("goods_name"));
            row.addProperty("goods_num", units);
            rows.add(row);
        }
        return Api.nonEmpty(Api.page(c, rows, UserRoutes.PAGE_SIZE));
    }

    private static JsonElement order(Api.Call c) throws Api.Fail {
        JsonObject order = UserRoutes.own(c, "orders", "order_id");
        JsonObject out = State.copy(order, "order_id", "created_at", "fee_total", "fee_reduction", "fee_cook", "fee_delivery",
                "fee_packing", "coupon_name", "status_id", "paystatus_id", "discount", "type_id", "goodsdetails", "delivery_phone");
        out.add("station_name", c.state.station(State.str(order, "station_id")).get("station_name"));
        if (!out.has("discount")) {
            out.addProperty("discount", 100);
        }
        return out;
    }

    private static JsonElement distributorOrder(Api.Call c) throws Api.Fail {
        JsonObject order = c.state.find("distributororders", "distributororder_id", c.arg("distributororder_id"));
        if (order == null || !manages(c, State.str(order, "distributor_id"))) {
            throw new Api.Fail("800", "暂无数据");
        }
        return State.copy(order, "distributororder_id", "created_at", "fee_total", "status_id", "distributor_name", "type_id", "goods");
    }
}
