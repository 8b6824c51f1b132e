// Stand-in for the app's backend: staff of a distributor or a company, the distributor's balance, goods and stock orders, and its delivered boxes.
package com.norvadex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

class DistributorRoutes {

    static void register(Api api) {
        for (String kind : new String[]{"distributor", "company"}) {
            api.add("GET", kind + "/userlist", true, c -> staff(c, kind));
            api.add("POST", kind + "/adduser", true, c -> addStaff(c, kind));
            api.add("PUT", kind + "/updateuser", true, c -> updateStaff(c, kind));
            api.add("DELETE", kind + "/deleteuser", true, c -> deleteStaff(c, kind));
        }
        api.add("GET", "distributor", true, DistributorRoutes::money);
        api.add("GET", "distributor/reservegoodslist", true, DistributorRoutes::reserveGoods);
        api.add("POST", "distributororder/reserveordercreate", true, c -> order(c, "reservegoods", 3));
        api.add("GET", "goods/distributorindex", true, c -> Api.nonEmpty(goods(c, distributor(c), "frozengoods")));
        api.add("POST", "distributororder", true, c -> order(c, "frozengoods", 1));
        api.add("GET", "distributororder/packcodecheck", true, DistributorRoutes::checkPack);
        api.add("GET", "distributororder/distributorreserveorderlist", true, DistributorRoutes::checkedGoods);
        api.add("PUT", "distributororder/signin", true, DistributorRoutes::signIn);
    }

    /** The caller's own distributor or company, when the caller manages it. */
    private static String own(Api.Call c, String kind) throws Api.Fail {
        String id = State.str(c.user, kind + "_id");
        if (!"1".equals(State.str(c.user, "is_" + kind + "manager")) || id == null || "0".equals(id)) {
            throw new Api.Fail("400", "没有管理权限");
        }
        return id;
    }

    private static JsonObject member(Api.Call c, String kind) throws Api.Fail {
        JsonObject user = c.state.user(c.arg("updated_user_id") != null ? c.arg("updated_user_id") : c.arg("delete_user_id"));
        if (user == null || !own(c, kind).equals(State.str(user, kind + "_id"))) {
            throw new Api.Fail("400", "该员工不存在");
        }
        return user;
    }

    private static JsonElement staff(Api.Call c, String kind) throws Api.Fail {
        if (!own(c, kind).equals(c.arg(kind + "_id"))) {
            throw new Api.Fail("400", "没有管理权限");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : c.state.findAll("users", kind + "_id", c.arg(kind + "_id"))) {
            JsonObject user = e.getAsJsonObject();
            JsonObject row = State.copy(user, "user_id", "username", "realname", "subsidy");
            if (!row.has("realname")) {
                row.add("realname", user.get("nickname"));
            }
            row.addProperty("is_manager", "1".equals(State.str(user, "is_" + kind + "manager")) ? 1 : 0);
            rows.add(row);
        }
        return rows;
    }

    private static JsonElement addStaff(Api.Call c, String kind) throws Api.Fail {
        String phone = c.arg("username");
        if (!own(c, kind).equals(c.arg(kind + "_id")) || c.arg("realname") == null || c.arg("realname").isEmpty()) {
            throw new Api.Fail("400", "参数错误");
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Api.Fail("400", "请输入正确的手机号");
        }
        JsonObject user = c.state.userByPhone(phone);
        String current = user == null ? null : State.str(user, kind + "_id");
        if (current != null && !"0".equals(current)) {
            throw new Api.Fail("400", "该手机号已是员工");
        }
        int[] values = values(c, kind);
        user = c.state.userOrNew(phone);
        for (String key : new String[]{kind + "_id", kind + "_name", kind + "_shortname", kind + "_imglogo"}) {
            if (c.user.has(key)) {
                user.add(key, c.user.get(key));
            }
        }
        user.addProperty("realname", c.arg("realname"));
        set(user, kind, values);
        c.msg = "添加成功";
        return null;
    }

    /** The manager flag and, for a company, the subsidy in fen. */
    private static int[] values(Api.Call c, String kind) throws Api.Fail {
        String subsidy = "company".equals(kind) ? c.arg("subsidy") : "0";
        if (c.arg("is_manager") == null || !c.arg("is_manager").matches("[01]") || subsidy == null || !subsidy.matches("\\d{1,7}")) {
            throw new Api.Fail("400", "参数错误");
        }
        return new int[]{Integer.parseInt(c.arg("is_manager")), Integer.parseInt(subsidy)};
    }

    private static void set(JsonObject user, String kind, int[] values) {
        user.addProperty("is_" + kind + "manager", values[0]);
        if ("company".equals(kind)) {
            user.addProperty("subsidy", values[1]);
        }
    }

    private static JsonElement updateStaff(Api.Call c, String kind) throws Api.Fail {
        set(member(c, kind), kind, values(c, kind));
        c.msg = "修改成功";
        return null;
    }

    private static JsonElement deleteStaff(Api.Call c, String kind) throws Api.Fail {
        JsonObject user = member(c, kind);
        if (user == c.user) {
            throw new Api.Fail("400", "不能移除自己");
        }
        for (String key : new String[]{kind + "_id", kind + "_name", kind + "_shortname", kind + "_imglogo", "is_" + kind + "manager", "subsidy"}) {
            user.remove(key);
        }
        c.msg = "移除成功";
        return null;
    }

    /** The distributor named by the call, when it is the caller's. */
    private static JsonObject distributor(Api.Call c) throws Api.Fail {
        String id = c.arg("distributor_id");
        JsonObject d = c.state.find("distributors", "distributor_id", id);
        if (d == null || !id.equals(State.str(c.user, "distributor_id"))) {
            throw new Api.Fail("800", "暂无数据");
        }
        return d;
    }

    private static long day(int plusDays) {
        return LocalDate.now().plusDays(plusDays).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    private static long cutoff(JsonObject brand) {
        return LocalDate.now().atTime(LocalTime.parse(State.str(brand, "cutoff"))).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static JsonElement money(Api.Call c) throws Api.Fail {
        JsonObject d = distributor(c);
        JsonObject out = State.copy(d, "money", "discount", "distributor_name");
        out.addProperty("deliverydate", day(d.get("delivery_days").getAsInt()));
        return out;
    }

    private static JsonArray goods(Api.Call c, JsonObject d, String list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.state.findAll(list, "distributor_id", State.str(d, "distributor_id"))) {
            out.add(State.copy(e.getAsJsonObject(), "goods_id", "brand_id", "goods_name", "price_default", "price_sale"));
        }
        return out;
    }

    private static JsonElement reserveGoods(Api.Call c) throws Api.Fail {
        JsonArray goods = Api.nonEmpty(goods(c, distributor(c), "reservegoods"));
        JsonArray brands = new JsonArray();
        JsonObject amounts = new JsonObject();
        for (JsonElement b : c.state.list("reservebrands")) {
            JsonObject brand = State.copy(b.getAsJsonObject(), "brand_id", "brand_name", "brand_shortname", "brand_logo", "brand_logox");
            brand.addProperty("brand_cutoff_at", cutoff(b.getAsJsonObject()));
            boolean sold = false;
            for (JsonElement g : goods) {
                sold |= State.str(brand, "brand_id").equals(State.str(g.getAsJsonObject(), "brand_id"));
            }
            if (sold) {
                brands.add(brand);
            }
        }
        for (JsonElement e : c.state.findAll("reservegoods", "distributor_id", c.arg("distributor_id"))) {
            amounts.add(State.str(e.getAsJsonObject(), "goods_id"), e.getAsJsonObject().get("amount"));
        }
        JsonObject out = new JsonObject();
        out.add("goodsbrand", brands);
        out.add("goodsinfo", goods);
        out.add("goodsamount", amounts);
        return out;
    }

    /** A new unpaid order of goods "id|count,..." from the list, its fee as the app computes it: floor(sum x discount / 100). */
    private static JsonElement order(Api.Call c, String list, int type) throws Api.Fail {
        JsonObject d = distributor(c);
        int discount = d.get("discount").getAsInt();
        long sum = 0;
        JsonArray lines = new JsonArray();
        for (String item : String.valueOf(c.arg("goodsinfo")).split(",")) {
            String[] part = item.split("\\|");
            JsonObject goods = null;
            for (JsonElement e : c.state.findAll(list, "distributor_id", State.str(d, "distributor_id"))) {
                goods = part.length == 2 && part[0].equals(State.str(e.getAsJsonObject(), "goods_id")) ? e.getAsJsonObject() : goods;
            }
            if (goods == null || !part[1].matches("\\d{1,3}") || Integer.parseInt(part[1]) < 1) {
                throw new Api.Fail("400", "参数错误");
            }
            int count = Integer.parseInt(part[1]);
            JsonObject brand = c.state.find("reservebrands", "brand_id", State.str(goods, "brand_id"));
            if (brand != null && cutoff(brand) < System.currentTimeMillis() / 1000) {
                throw new Api.Fail("400", State.str(goods, "goods_name") + "已超过预定时间");
            }
            if (goods.has("amount") && count > goods.get("amount").getAsInt()) {
                throw new Api.Fail("400", State.str(goods, "goods_name") + "库存不足");
            }
            long price = (long) count * goods.get("price_default").getAsInt();
            sum += price;
            JsonObject line = State.copy(goods, "goods_id", "goods_name");
            line.addProperty("amount", count);
            line.addProperty("fee_goods_actual", price * discount / 100);
            lines.add(line);
        }
        long fee = sum * discount / 100;
        long date = type == 1 ? day(d.get("delivery_days").getAsInt()) : day(1);
        if (!String.valueOf(fee).equals(String.valueOf(c.arg("fee_total")).replaceAll("\\.0$", ""))) {
            throw new Api.Fail("1002", "订单金额不匹配");
        }
        if (!String.valueOf(date).equals(c.arg("date_delivery"))) {
            throw new Api.Fail("400", "送达日期错误");
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject order = new JsonObject();
        order.addProperty("distributororder_id", String.valueOf(c.state.nextId("distributororders", "distributororder_id")));
        order.add("distributor_id", d.get("distributor_id"));
        order.add("distributor_name", d.get("distributor_name"));
        order.add("station_id", d.get("station_id"));
        order.addProperty("user_id", c.userId());
        order.addProperty("type_id", type);
        order.addProperty("status_id", 1);
        order.addProperty("created_at", now);
        order.addProperty("timeout_at", now + 900);
        order.addProperty("fee_total", fee);
        order.addProperty("date_delivery", date);
        order.add("goods", lines);
        c.state.list("distributororders").add(order);
        c.msg = "下单成功";
        return State.copy(order, "distributororder_id", "timeout_at");
    }

    private static JsonElement checkPack(Api.Call c) throws Api.Fail {
        JsonObject pack = c.state.find("packs", "packcode", c.arg("packcode"));
        if (pack == null || !State.str(pack, "distributor_id").equals(State.str(c.user, "distributor_id"))) {
            throw new Api.Fail("400", "箱码不存在");
        }
        if (pack.get("status_id").getAsInt() == 3) {
            throw new Api.Fail("400", "该箱已验收入库");
        }
        pack.addProperty("status_id", 2);
        c.msg = "扫码成功";
        return null;
    }

    /** The goods of the distributor's scanned boxes that wait to be accepted, with their brands. */
    private static JsonElement checkedGoods(Api.Call c) throws Api.Fail {
        JsonArray goods = new JsonArray();
        JsonArray brands = new JsonArray();
        for (JsonElement p : c.state.findAll("packs", "distributor_id", State.str(c.user, "distributor_id"))) {
            if (p.getAsJsonObject().get("status_id").getAsInt() == 2) {
                for (JsonElement g : p.getAsJsonObject().getAsJsonArray("goods")) {
                    JsonObject brand = c.state.find("reservebrands", "brand_id", State.str(g.getAsJsonObject(), "brand_id"));
                    JsonObject row = g.getAsJsonObject().deepCopy();
                    row.add("brand_imglogo", brand.get("brand_logo"));
                    goods.add(row);
                    JsonObject info = State.copy(brand, "brand_id", "brand_shortname");
                    info.add("brand_imglogo", brand.get("brand_logo"));
                    if (!brands.contains(info)) {
                        brands.add(info);
                    }
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("goods_infos", Api.nonEmpty(goods));
        out.add("brand_infos", brands);
        return out;
    }

    private static JsonElement signIn(Api.Call c) throws Api.Fail {
        int signed = 0;
        for (String code : String.valueOf(c.arg("packcode")).split(",")) {
            JsonObject pack = c.state.find("packs", "packcode", code);
            if (pack != null && pack.get("status_id").getAsInt() == 2
                    && State.str(pack, "distributor_id").equals(State.str(c.user, "distributor_id"))) {
                pack.addProperty("status_id", 3);
                signed++;
            }
        }
        if (signed == 0) {
            throw new Api.Fail("400", "没有可验收的箱子");
        }
        c.msg = "验收成功";
        return null;
    }
}
