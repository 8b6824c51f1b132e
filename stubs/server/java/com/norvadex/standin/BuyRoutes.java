// Stand-in for the app's backend: station stock, carts, reserve and scan-to-buy orders, my coupons and error reports.
package com.norvadex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Locale;

class BuyRoutes {

    private static final int PAGE_SIZE = 3;
    private static final String[] GOODS_FIELDS = {"goods_id", "brand_id", "goods_name", "fee_station", "price_default",
            "price_sale", "price_packing", "cookingclass_id", "couponplantype_id", "type_id", "goodscategory_id"};

    static void register(Api api) {
        api.add("POST", "cart", true, BuyRoutes::cart);
        api.add("GET", "stationgoods", true, BuyRoutes::reserveGoods);
        api.add("GET", "stationgoods/stocklist", true, BuyRoutes::stockList);
        api.add("GET", "goods", true, BuyRoutes::scanGoods);
        api.add("POST", "cart/syncreservecartgoods", true, c -> syncCart(c, 2));
        api.add("POST", "order/synccartgoods", true, c -> syncCart(c, 1));
        api.add("POST", "reserveorder", true, c -> createOrder(c, 2));
        api.add("POST", "order", true, c -> createOrder(c, 1));
        api.add("GET", "usercoupon", true, BuyRoutes::coupons);
        api.add("POST", "system/appbug", true, BuyRoutes::appBug);
    }

    private static JsonElement cart(Api.Call c) throws Api.Fail {
        if (c.state.station(c.arg("station_id")) == null) {
            throw new Api.Fail("400", "站点不存在");
        }
        JsonObject cart = new JsonObject();
        cart.addProperty("cart_id", String.valueOf(c.state.nextId("carts", "cart_id")));
        cart.addProperty("user_id", c.userId());
        cart.addProperty("station_id", c.arg("station_id"));
        c.state.list("carts").add(cart);
        return State.copy(cart, "cart_id");
    }

    private static JsonElement reserveGoods(Api.Call c) throws Api.Fail {
        JsonArray brands = new JsonArray();
        JsonArray goods = new JsonArray();
        JsonObject amounts = new JsonObject();
        for (JsonElement e : c.state.findAll("stationgoods", "station_id", c.arg("station_id"))) {
            JsonObject item = goods(c.state, State.str(e.getAsJsonObject(), "goods_id"));
            if (!"2".equals(State.str(item, "type_id"))) {
                continue;
            }
            JsonObject brand = c.state.find("brands", "brand_id", State.str(item, "brand_id"));
            JsonObject bean = State.copy(brand, "brand_id", "brand_name", "brand_shortname", "brand_logo", "brand_logox", "brand_status_id");
            bean.addProperty("brand_cutoff_at", cutoff(brand));
            bean.addProperty("amount", 0);
            if (!brands.contains(bean)) {
                brands.add(bean);
            }
            goods.add(State.copy(item, GOODS_FIELDS));
            amounts.add(State.str(item, "goods_id"), e.getAsJsonObject().get("amount"));
        }
        Api.nonEmpty(goods);
        JsonObject out = new JsonObject();
        out.add("goodsbrand", brands);
        out.add("goodsinfo", goods);
        out.add("goodsamount", amounts);
        return out;
    }

    private static JsonElement stockList(Api.Call c) throws Api.Fail {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.state.findAll("stationgoods", "station_id", c.arg("station_id"))) {
            JsonObject item = goods(c.state, State.str(e.getAsJsonObject(), "goods_id"));
            JsonObject bean = State.copy(item, "goods_id", "goods_name", "fee_station");
            bean.add("goodstype_id", item.get("type_id"));
            bean.add("current_amount", e.getAsJsonObject().get("amount"));
            out.add(bean);
        }
        return Api.nonEmpty(out);
    }

    private static JsonElement scanGoods(Api.Call c) throws Api.Fail {
        JsonObject label = label(c.state, c.arg("doscode"), c.arg("station_id"), null);
        JsonObject item = goods(c.state, State.str(label, "goods_id"));
        if (stock(c.state, c.arg("station_id"), State.str(item, "goods_id")) <= 0) {
            throw new Api.Fail("400", "来晚一步，卖完了哟~");
        }
        JsonObject bean = State.copy(item, "goods_id", "goods_name", "fee_station", "price_packing", "cookingclass_id",
                "couponplantype_id", "type_id");
        for (String key : new String[]{"doscode", "codetype", "station_id", "productioninfo_id"}) {
            bean.add(key, label.get(key));
        }
        return bean;
    }

    private static JsonElement syncCart(Api.Call c, int type) throws Api.Fail {
        JsonObject cart = cart(c.state, c.arg("cart_id"), c.userId());
        String station = c.arg("station_id");
        if (!station.equals(State.str(cart, "station_id"))) {
            throw new Api.Fail("400", "购物车分配错误，请重试");
        }
        JsonArray items = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        for (String part : c.arg("goods_info").split(",")) {
            String[] pair = part.split("\\|");
            JsonObject item = goods(c.state, pair[0]);
            int add = type == 1 ? 1 : Integer.parseInt(pair[1]);
            if (type == 1) {
                label(c.state, pair[1], station, pair[0]);
            } else if (item == null || !"2".equals(State.str(item, "type_id")) || add <= 0) {
                throw new Api.Fail("400", "商品不可预定");
            } else if (cutoff(c.state.find("brands", "brand_id", State.str(item, "brand_id"))) < now) {
                throw new Api.Fail("400", State.str(item, "goods_name") + "已超过预定时间");
            }
            JsonObject line = null;
            for (JsonElement e : items) {
                line = pair[0].equals(State.str(e.getAsJsonObject(), "goods_id")) ? e.getAsJsonObject() : line;
            }
            if (line == null) {
                line = new JsonObject();
                line.addProperty("goods_id", pair[0]);
                line.addProperty("amount", 0);
                line.add("doscodes", new JsonArray());
                items.add(line);
            }
            line.addProperty("amount", line.get("amount").getAsInt() + add);
            if (type == 1) {
                line.getAsJsonArray("doscodes").add(pair[1]);
            }
            if (line.get("amount").getAsInt() > stock(c.state, station, pair[0])) {
                throw new Api.Fail("400", State.str(item, "goods_name") + "库存不足");
            }
        }
        cart.addProperty("type_id", type);
        cart.add("goods", items);
        JsonObject fees = c.state.data.getAsJsonObject("cartfees");
        JsonObject out = new JsonObject();
        out.addProperty("fee_cook", State.str(fees, "fee_cook"));
        out.addProperty("fee_delivery", type == 1 ? "0" : State.str(fees, "fee_delivery"));
        return out;
    }

    /** Creates the order from the cart, with the total computed as the confirm screen computes it. */
    private static JsonElement createOrder(Api.Call c, int type) throws Api.Fail {
        JsonObject cart = cart(c.state, c.arg("cart_id"), c.userId());
        if (!String.valueOf(type).equals(State.str(cart, "type_id"))) {
            throw new Api.Fail("400", "购物车为空");
        }
        JsonObject fees = c.state.data.getAsJsonObject("cartfees");
        double priceCooking = fees.get("fee_cook").getAsDouble() / 100;
        double delivery = type == 1 ? 0 : fees.get("fee_delivery").getAsDouble() / 100;
        long goodsFen = 0;
        double packing = 0;
        double cook = 0;
        int units = 0;
        JsonArray details = new JsonArray();
        JsonArray doscodes = new JsonArray();
        for (JsonElement e : cart.getAsJsonArray("goods")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = goods(c.state, State.str(line, "goods_id"));
            int amount = line.get("amount").getAsInt();
            goodsFen += (long) amount * item.get("fee_station").getAsInt();
            packing = packing + amount * div(item.get("price_packing").getAsLong(), 100);
            if (item.get("cookingclass_id").getAsInt() != 0) {
                cook = cook + amount * priceCooking;
            }
            units += amount;
            JsonObject detail = State.copy(item, "goods_id", "goods_name", "cookingclass_id");
            detail.addProperty("amount", amount);
            detail.addProperty("fee_goods_actual", amount * item.get("fee_station").getAsInt());
            details.add(detail);
            doscodes.addAll(line.getAsJsonArray("doscodes"));
        }
        double total = Double.parseDouble(money(goodsFen / 100.0));
        int discount = c.user.has("discount") ? c.user.get("discount").getAsInt() : 100;
        JsonObject mine = c.state.find("usercoupons", "usercoupon_id", c.arg("usercoupon_id"));
        JsonObject coupon = usable(c, mine, State.str(cart, "station_id")) ? c.state.find("coupons", "coupon_id", State.str(mine, "coupon_id")) : null;
        Double realPay = coupon == null ? null : couponPay(coupon, total, cart.getAsJsonArray("goods"), c.state);
        double pay = realPay == null ? total : realPay;
        double shown;
        if (realPay != null && realPay == 0.0) {
            shown = 0.0 == pay + cook + delivery + packing ? 0.01 : pay + cook + delivery + packing;
        } else {
            shown = (discount == 100 ? pay : pay - Math.ceil(BigDecimal.valueOf(pay).multiply(BigDecimal.valueOf(100 - discount)).doubleValue()) / 100) + cook + delivery + packing;
        }
        long expected = Math.round(Double.parseDouble(money(shown)) * 100);
        if (Math.round(Double.parseDouble(c.arg("fee_total"))) != expected) {
            JsonObject data = new JsonObject();
            data.addProperty("fee_total", expected);
            throw new Api.Fail("1002", "订单金额有误，请重新下单", data);
        }
        for (JsonElement e : cart.getAsJsonArray("goods")) {
            JsonObject stock = stockEntry(c.state, State.str(cart, "station_id"), State.str(e.getAsJsonObject(), "goods_id"));
            stock.addProperty("amount", stock.get("amount").getAsInt() - e.getAsJsonObject().get("amount").getAsInt());
        }
        if (coupon != null) {
            mine.addProperty("status_id", "2");
        }
        c.state.list("carts").remove(cart);
        long now = System.currentTimeMillis() / 1000;
        JsonObject station = c.state.station(State.str(cart, "station_id"));
        JsonObject order = State.copy(station, "station_id", "station_name", "station_shortname");
        order.addProperty("order_id", String.valueOf(c.state.nextId("orders", "order_id")));
        order.addProperty("user_id", c.userId());
        order.addProperty("type_id", type == 2 ? 3 : type);
        order.addProperty("status_id", 1);
        order.addProperty("paystatus_id", 0);
        order.addProperty("created_at", now);
        order.addProperty("timeout_at", now + 900);
        order.addProperty("date_delivery", type == 2 ? Long.parseLong(c.arg("date_delivery")) : now);
        order.addProperty("goods_name", details.get(0).getAsJsonObject().get("goods_name").getAsString());
        order.addProperty("goods_num", units);
        order.add("goodsdetails", details);
        order.addProperty("fee_total", expected);
        order.addProperty("fee_goods", goodsFen);
        order.addProperty("fee_packing", Math.round(packing * 100));
        order.addProperty("fee_cook", Math.round(cook * 100));
        order.addProperty("fee_delivery", Math.round(delivery * 100));
        order.addProperty("fee_reduction", goodsFen + Math.round((packing + cook + delivery) * 100) - expected);
        order.addProperty("discount", discount);
        order.addProperty("usercoupon_id", coupon == null ? "0" : State.str(mine, "usercoupon_id"));
        order.addProperty("coupon_name", coupon == null ? "" : State.str(coupon, "coupon_name"));
        order.add("doscodes", doscodes);
        c.state.list("orders").add(order);
        JsonObject out = State.copy(order, "order_id", "timeout_at");
        out.addProperty("order_price", expected);
        return out;
    }

    /** The goods price after the coupon, as the coupon list computes it, or null when it does not apply. */
    private static Double couponPay(JsonObject coupon, double goodsPrice, JsonArray lines, State state) {
        double over = coupon.get("over").getAsInt() / 100f;
        double price = coupon.get("value").getAsInt() / 100f;
        int type = coupon.get("type").getAsInt();
        String goodsId = State.str(coupon, "goods_id");
        double pay = 0;
        if (type == 0) {
            if (goodsPrice < over) {
                return null;
            }
            pay = sub(goodsPrice, goodsPrice > price ? price : goodsPrice);
        } else if (type <= 3) {
            double part = 0;
            for (JsonElement e : lines) {
                JsonObject item = goods(state, State.str(e.getAsJsonObject(), "goods_id"));
                if ("0".equals(goodsId) ? type == item.get("couponplantype_id").getAsInt() : goodsId.equals(State.str(item, "goods_id"))) {
                    part += e.getAsJsonObject().get("amount").getAsInt() * item.get("fee_station").getAsDouble();
                }
            }
            part = div(part, 100);
            if (part < over || part == 0) {
                return null;
            }
            pay = BigDecimal.valueOf(sub(part, part > price ? price : part)).add(BigDecimal.valueOf(sub(goodsPrice, part))).doubleValue();
        }
        return pay <= 0 ? 0.0 : pay;
    }

    private static boolean usable(Api.Call c, JsonObject mine, String station) {
        if (mine == null || !c.userId().equals(State.str(mine, "user_id")) || !"1".equals(State.str(mine, "status_id"))
                || !"0".equals(State.str(mine, "station_id")) && !station.equals(State.str(mine, "station_id"))) {
            return false;
        }
        LocalDate today = LocalDate.now();
        return !LocalDate.parse(State.str(mine, "valid_begin_at").substring(0, 10)).isAfter(today)
                && LocalDate.parse(State.str(mine, "valid_end_at").substring(0, 10)).isAfter(today);
    }

    private static JsonElement coupons(Api.Call c) throws Api.Fail {
        String station = c.arg("station_id");
        JsonArray all = new JsonArray();
        for (JsonElement e : c.state.findAll("usercoupons", "user_id", c.userId())) {
            JsonObject mine = e.getAsJsonObject();
            String at = State.str(mine, "station_id");
            if ("1".equals(State.str(mine, "status_id")) && ("0".equals(station) || "0".equals(at) || station.equals(at))) {
                JsonObject bean = State.copy(c.state.find("coupons", "coupon_id", State.str(mine, "coupon_id")),
                        "coupon_id", "coupon_name", "type", "type_name", "value", "over", "goods_id");
                for (String key : new String[]{"usercoupon_id", "station_id", "status_id", "valid_begin_at", "valid_end_at"}) {
                    bean.add(key, mine.get(key));
                }
                all.add(bean);
            }
        }
        return Api.nonEmpty(Api.page(c, all, PAGE_SIZE));
    }

    private static JsonElement appBug(Api.Call c) {
        JsonObject bug = c.body.deepCopy();
        bug.remove("sign");
        bug.remove("access_token");
        c.state.list("appbugs").add(bug);
        return null;
    }

    private static JsonObject cart(State state, String cartId, String userId) throws Api.Fail {
        JsonObject cart = state.find("carts", "cart_id", cartId);
        if (cart == null || !userId.equals(State.str(cart, "user_id"))) {
            throw new Api.Fail("400", "购物车不存在");
        }
        return cart;
    }

    private static JsonObject goods(State state, String goodsId) {
        return state.find("goods", "goods_id", goodsId);
    }

    private static JsonObject label(State state, String doscode, String station, String goodsId) throws Api.Fail {
        JsonObject label = state.find("labels", "doscode", doscode);
        if (label == null || !station.equals(State.str(label, "station_id"))
                || goodsId != null && !goodsId.equals(State.str(label, "goods_id"))) {
            throw new Api.Fail("400", "此商品不在该冰柜中");
        }
        return label;
    }

    private static JsonObject stockEntry(State state, String station, String goodsId) {
        for (JsonElement e : state.findAll("stationgoods", "station_id", station)) {
            if (goodsId.equals(State.str(e.getAsJsonObject(), "goods_id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int stock(State state, String station, String goodsId) {
        JsonObject entry = stockEntry(state, station, goodsId);
        return entry == null ? 0 : entry.get("amount").getAsInt();
    }

    /** Today's cut-off ("HH:mm" or "HH:mm:ss" in the data) in epoch seconds. */
    private static long cutoff(JsonObject brand) {
        return LocalDate.now().atTime(LocalTime.parse(State.str(brand, "cutoff"))).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static String money(double yuan) {
        return String.format(Locale.ROOT, "%.2f", yuan);
    }

    private static double div(double a, double b) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 10, RoundingMode.HALF_UP).doubleValue();
    }

    private static double sub(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }
}
