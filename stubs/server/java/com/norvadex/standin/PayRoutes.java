// Stand-in for the app's backend: payment methods, order check and cancel, balance, WeChat and Alipay payment, pay password and top-ups.
package com.norvadex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class PayRoutes {

    static final String WX_APP_ID = "YOUR_WX_APP_ID";

    static void register(Api api) {
        api.add("GET", "paymentmode", true, PayRoutes::modes);
        api.add("POST", "order/checkorder", true, PayRoutes::checkOrder);
        api.add("PUT", "order/cancelorder", true, c -> cancel(c, "orders", "order_id"));
        api.add("PUT", "distributororder/cancelorder", true, c -> cancel(c, "distributororders", "distributororder_id"));
        api.add("POST", "pay/wxpay", true, c -> wxPay(due(order(c, "orders", "order_id"))));
        api.add("POST", "pay/alipay", true, c -> aliPay(due(order(c, "orders", "order_id"))));
        api.add("POST", "pay/balancepay", true, PayRoutes::balancePay);
        api.add("POST", "distributororder/pay", true, c -> distributorPay(c, "1"));
        api.add("POST", "distributororder/reserveorderpay", true, c -> distributorPay(c, "3"));
        api.add("GET", "charge", true, c -> Api.nonEmpty(c.state.list("charges")));
        api.add("POST", "recharge", true, PayRoutes::recharge);
        api.add("POST", "recharge/wxpay", true, c -> wxPay(order(c, "rechargeorders", "order_id")));
        api.add("POST", "recharge/alipay", true, c -> aliPay(order(c, "rechargeorders", "order_id")));
        api.add("POST", "smscode/sendpaypasswordcode", false, PayRoutes::sendCode);
        api.add("POST", "user/setpaypassword", true, PayRoutes::setPassword);
        api.add("PUT", "user/updatepaypassword", true, PayRoutes::changePassword);
    }

    private static JsonElement modes(Api.Call c) throws Api.Fail {
        JsonArray modes = new JsonArray();
        for (JsonElement e : c.state.list("paymentmodes")) {
            JsonObject mode = e.getAsJsonObject().deepCopy();
            mode.addProperty("money", UserRoutes.balance(c.state, c.userId()));
            modes.add(mode);
        }
        return Api.nonEmpty(modes);
    }

    /** The scanned unique codes must not be in a paid order already. */
    private static JsonElement checkOrder(Api.Call c) throws Api.Fail {
        for (String code : String.valueOf(c.arg("doscodes")).split(",")) {
            for (JsonElement e : c.state.list("orders")) {
                JsonObject o = e.getAsJsonObject();
                if ("2".equals(State.str(o, "status_id")) && o.has("doscodes") && o.getAsJsonArray("doscodes").contains(new JsonPrimitive(code))) {
                    throw new Api.Fail("400", "商品已被购买，请重新扫码");
                }
            }
        }
        return null;
    }

    /** An unpaid order of the caller (of the caller's distributor for distributor orders). */
    private static JsonObject order(Api.Call c, String list, String key) throws Api.Fail {
        JsonObject order = c.state.find(list, key, c.arg(key));
        String owner = list.equals("distributororders") ? "distributor_id" : "user_id";
        if (order == null || !State.str(order, owner).equals(State.str(c.user, owner))) {
            throw new Api.Fail("400", "订单不存在");
        }
        if (!"1".equals(State.str(order, "status_id"))) {
            throw new Api.Fail("400", "订单已支付或已取消");
        }
        return order;
    }

    private static JsonObject due(JsonObject order) throws Api.Fail {
        if (order.get("timeout_at").getAsLong() < System.currentTimeMillis() / 1000) {
            throw new Api.Fail("400", "订单已超时，请重新下单");
        }
        return order;
    }

    private static JsonElement cancel(Api.Call c, String list, String key) throws Api.Fail {
        JsonObject order = order(c, list, key);
        order.addProperty("status_id", 3);
        for (JsonElement e : order.has("goodsdetails") ? order.getAsJsonArray("goodsdetails") : new JsonArray()) {
            for (JsonElement s : c.state.findAll("stationgoods", "station_id", State.str(order, "station_id"))) {
                JsonObject stock = s.getAsJsonObject();
                if (State.str(stock, "goods_id").equals(State.str(e.getAsJsonObject(), "goods_id"))) {
                    stock.addProperty("amount", stock.get("amount").getAsInt() + e.getAsJsonObject().get("amount").getAsInt());
                }
            }
        }
        JsonObject coupon = c.state.find("usercoupons", "usercoupon_id", State.str(order, "usercoupon_id"));
        if (coupon != null) {
            coupon.addProperty("status_id", "1");
        }
        c.msg = "订单已取消";
        return null;
    }

    private static JsonElement wxPay(JsonObject order) {
        JsonObject model = new JsonObject();
        model.addProperty("appid", WX_APP_ID);
        model.addProperty("partnerid", "1900000109");
        model.addProperty("prepayid", "wx" + State.random(State.HEX, 30));
        model.addProperty("package_name", "Sign=WXPay");
        model.addProperty("noncestr", State.random(State.HEX, 32));
        model.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // In this stub, sign is the upper-case MD5 of this object's JSON text with fee_total
        // appended. WeChat Pay's APP-pay signature is computed differently: over the request
        // parameters sorted as key=value pairs, with the merchant key appended. So this value does
        // not match the signature WeChat expects.
        model.addProperty("sign", Api.md5(model.toString() + State.str(order, "fee_total")).toUpperCase());
        return model;
    }

    private static JsonElement aliPay(JsonObject order) throws Api.Fail {
        String id = State.str(order, "order_id");
        String biz = "{\"out_trade_no\":\"" + id + "\",\"total_amount\":\"" + String.format("%.2f", order.get("fee_total").getAsLong() / 100.0)
                + "\",\"subject\":\"订单" + id + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        try {
            // In this stub, sign is the URL-encoded Base64 of the MD5 hex digest of biz_content
            // alone. For sign_type=RSA2, Alipay expects a SHA256withRSA signature over all the
            // sorted request parameters, made with the merchant's private key.
            return new JsonPrimitive("app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&version=1.0&sign="
                    + URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(Api.md5(biz).getBytes()), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonElement balancePay(Api.Call c) throws Api.Fail {
        JsonObject order = due(order(c, "orders", "order_id"));
        checkPassword(c);
        long fee = order.get("fee_total").getAsLong();
        if (UserRoutes.balance(c.state, c.userId()) < fee) {
            throw new Api.Fail("400", "余额不足，请充值");
        }
        JsonObject record = new JsonObject();
        record.addProperty("money_id", String.valueOf(c.state.nextId("usermoney", "money_id")));
        record.addProperty("user_id", c.userId());
        record.addProperty("type_id", 2);
        record.addProperty("type_name_show", "消费");
        record.addProperty("price_amount", fee);
        record.addProperty("created_at", State.time(System.currentTimeMillis() / 1000) + ":00");
        record.addProperty("relatedorderid", "PAY_" + State.str(order, "order_id"));
        record.addProperty("remarks", "");
        c.state.list("usermoney").add(record);
        JsonObject payment = new JsonObject();
        payment.addProperty("id", String.valueOf(c.state.nextId("userpaymentrecords", "id")));
        payment.addProperty("user_id", c.userId());
        payment.addProperty("amount", fee);
        payment.addProperty("created_at", System.currentTimeMillis() / 1000);
        payment.addProperty("mode_id", 1);
        payment.addProperty("invoicestatus_id", 2);
        c.state.list("userpaymentrecords").add(payment);
        paid(order);
        c.msg = "支付成功";
        return null;
    }

    /** Type 1 pays a frozen-goods order, type 2 a reserve order, from the distributor's balance. */
    private static JsonElement distributorPay(Api.Call c, String type) throws Api.Fail {
        JsonObject order = due(order(c, "distributororders", "distributororder_id"));
        JsonObject distributor = c.state.find("distributors", "distributor_id", c.arg("distributor_id"));
        if (!type.equals(State.str(order, "type_id")) || distributor == null
                || !State.str(distributor, "distributor_id").equals(State.str(order, "distributor_id"))) {
            throw new Api.Fail("400", "订单不存在");
        }
        checkPassword(c);
        long money = distributor.get("money").getAsLong() - order.get("fee_total").getAsLong();
        if (money < 0) {
            throw new Api.Fail("400", "公司余额不足");
        }
        distributor.addProperty("money", money);
        paid(order);
        c.msg = "支付成功";
        return null;
    }

    private static void paid(JsonObject order) {
        order.addProperty("status_id", 2);
        order.addProperty("paystatus_id", 1);
        order.addProperty("paymentmode_id", 1);
    }

    private static JsonElement recharge(Api.Call c) throws Api.Fail {
        JsonObject charge = c.state.find("charges", "charge_id", c.arg("charge_id"));
        if (charge == null || !String.valueOf(c.arg("mode_id")).matches("[23]")) {
            throw new Api.Fail("400", "参数错误");
        }
        long give = charge.get("amount_give").getAsLong();
        if (!String.valueOf(give).equals(c.arg("amount_give")) || give > 0 && charge.get("give_expired_at").getAsLong() < System.currentTimeMillis() / 1000) {
            throw new Api.Fail("400", "抱歉，该活动已结束~");
        }
        JsonObject order = State.copy(charge, "charge_id", "amount_give");
        order.addProperty("order_id", String.valueOf(c.state.nextId("rechargeorders", "order_id")));
        order.addProperty("user_id", c.userId());
        order.addProperty("mode_id", Integer.parseInt(c.arg("mode_id")));
        order.add("fee_total", charge.get("amount"));
        order.addProperty("status_id", 1);
        c.state.list("rechargeorders").add(order);
        return State.copy(order, "order_id");
    }

    private static JsonElement sendCode(Api.Call c) throws Api.Fail {
        String phone = c.arg("username");
        if (c.state.userByPhone(phone) == null) {
            throw new Api.Fail("400", "用户不存在");
        }
        String code = State.random(State.DIGITS, 4);
        c.state.smsCodes.put("pay:" + phone, code);
        System.out.println("SMS " + phone + " " + code);
        c.msg = "发送成功";
        return null;
    }

    private static JsonElement setPassword(Api.Call c) throws Api.Fail {
        if ("1".equals(State.str(c.user, "is_paypwd"))) {
            throw new Api.Fail("400", "已设置支付密码");
        }
        store(c);
        c.msg = "设置成功";
        return null;
    }

    private static JsonElement changePassword(Api.Call c) throws Api.Fail {
        String phone = State.str(c.user, "username");
        if (!phone.equals(c.arg("username")) || !String.valueOf(c.arg("sms_code")).equals(c.state.smsCodes.get("pay:" + phone))) {
            throw new Api.Fail("400", "验证码错误");
        }
        store(c);
        c.state.smsCodes.remove("pay:" + phone);
        c.msg = "修改成功";
        return null;
    }

    /** Keeps md5(pin) of the 4-digit pin whose hash with the current auth_key the app sent. */
    private static void store(Api.Call c) throws Api.Fail {
        for (int i = 0; i < 10000; i++) {
            String md5 = Api.md5(String.format("%04d", i));
            if (Api.md5(md5 + "&" + State.str(c.user, "auth_key")).equals(c.arg("paypassword_hash"))) {
                c.user.addProperty("paypassword", md5);
                c.user.addProperty("is_paypwd", 1);
                return;
            }
        }
        throw new Api.Fail("400", "支付密码须为4位数字");
    }

    private static void checkPassword(Api.Call c) throws Api.Fail {
        String md5 = State.str(c.user, "paypassword");
        if (md5 == null) {
            throw new Api.Fail("400", "请先设置支付密码");
        }
        if (!Api.md5(md5 + "&" + State.str(c.user, "auth_key")).equals(c.arg("paypassword_hash"))) {
            throw new Api.Fail("400", "支付密码错误");
        }
    }
}
