// Stand-in for the app's backend: the user center (profile, invoices, wallet, messages, feedback) and the version and help calls.
package com.norvadex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

class UserRoutes {

    static final int PAGE_SIZE = 10;
    private static final JsonObject PROFILE = new JsonParser().parse("{nickname:'',realname:'',email:'',gender:2,brithday:0}")
            .getAsJsonObject();
    private static final JsonObject INVOICE = new JsonParser().parse("{invoicecategory:1,invoicetype:1,invoicetitle:'',"
            + "invoicetaxno:'',invoicebank:'',invoiceaccount:'',invoiceaddress:'',invoicecontact:''}").getAsJsonObject();

    static void register(Api api) {
        api.add("GET", "user", true, UserRoutes::profile);
        api.add("PUT", "user", true, UserRoutes::editProfile);
        api.add("GET", "userinvoice", true, UserRoutes::invoice);
        api.add("POST", "userinvoice", true, UserRoutes::saveInvoice);
        api.add("GET", "userpaymentrecord", true, UserRoutes::payments);
        api.add("POST", "userinvoice/apply", true, UserRoutes::applyInvoice);
        api.add("GET", "usermoney", true, UserRoutes::wallet);
        api.add("GET", "usermoney/view", true, UserRoutes::walletRecord);
        api.add("GET", "message/usermessagelist", true, UserRoutes::messages);
        api.add("GET", "message/messageview", true, UserRoutes::message);
        api.add("DELETE", "message/deletemessage", true, UserRoutes::deleteMessage);
        api.add("POST", "feedback", true, UserRoutes::feedback);
        api.add("GET", "system/version", true, UserRoutes::version);
        api.add("GET", "system/service", true, c -> c.state.list("helps"));
    }

    /** The balance in fen: the user's wallet records, type 2 (spending) taken off. */
    static long balance(State state, String userId) {
        long money = 0;
        for (JsonElement e : state.findAll("usermoney", "user_id", userId)) {
            JsonObject record = e.getAsJsonObject();
            money += ("2".equals(State.str(record, "type_id")) ? -1 : 1) * record.get("price_amount").getAsLong();
        }
        return money;
    }

    private static JsonElement profile(Api.Call c) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : PROFILE.entrySet()) {
            out.add(e.getKey(), c.user.has(e.getKey()) ? c.user.get(e.getKey()) : e.getValue());
        }
        return out;
    }

    private static JsonElement editProfile(Api.Call c) throws Api.Fail {
        String email = c.arg("email");
        if ("".equals(c.arg("nickname"))) {
            throw new Api.Fail("400", "昵称不能为空");
        }
        if (email != null && !email.isEmpty() && !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            throw new Api.Fail("400", "Email格式错误");
        }
        if (c.arg("gender") != null && !c.arg("gender").matches("[012]") || c.arg("brithday") != null && !c.arg("brithday").matches("\\d+")) {
            throw new Api.Fail("400", "参数错误");
        }
        for (String key : new String[]{"nickname", "realname", "email"}) {
            if (c.arg(key) != null) {
                c.user.addProperty(key, c.arg(key));
            }
        }
        for (String key : new String[]{"gender", "brithday"}) {
            if (c.arg(key) != null) {
                c.user.addProperty(key, Long.parseLong(c.arg(key)));
            }
        }
        c.msg = "修改成功";
        return null;
    }

    private static JsonElement invoice(Api.Call c) {
        JsonObject saved = c.state.find("userinvoices", "user_id", c.userId());
        return saved == null ? INVOICE : State.copy(saved, INVOICE.keySet().toArray(new String[0]));
    }

    private static JsonElement saveInvoice(Api.Call c) throws Api.Fail {
        String category = c.arg("invoicecategory");
        String type = c.arg("invoicetype");
        if (c.arg("invoicetitle") == null || c.arg("invoicetitle").isEmpty()) {
            throw new Api.Fail("400", "请输入发票抬头");
        }
        if (category == null || !category.matches("[12]") || type == null || !type.matches("[123]")) {
            throw new Api.Fail("400", "参数错误");
        }
        JsonObject saved = new JsonObject();
        saved.addProperty("user_id", c.userId());
        for (String key : INVOICE.keySet()) {
            saved.addProperty(key, c.arg(key) == null ? "" : c.arg(key));
        }
        saved.addProperty("invoicecategory", Integer.parseInt(category));
        saved.addProperty("invoicetype", Integer.parseInt(type));
        c.state.list("userinvoices").remove(c.state.find("userinvoices", "user_id", c.userId()));
        c.state.list("userinvoices").add(saved);
        c.msg = "保存成功";
        return null;
    }

    private static JsonElement payments(Api.Call c) throws Api.Fail {
        return Api.nonEmpty(Api.page(c, c.state.findAll("userpaymentrecords", "user_id", c.userId()), PAGE_SIZE,
                "id", "amount", "created_at", "mode_id", "invoicestatus_id"));
    }

    private static JsonElement applyInvoice(Api.Call c) throws Api.Fail {
        JsonObject record = c.state.find("userpaymentrecords", "id", c.arg("userpaymentrecord_id"));
        if (record == null || !c.userId().equals(State.str(record, "user_id"))) {
            throw new Api.Fail("400", "支付记录不存在");
        }
        if (!"2".equals(State.str(record, "invoicestatus_id"))) {
            throw new Api.Fail("400", "该记录不能申请发票");
        }
        if (c.state.find("userinvoices", "user_id", c.userId()) == null) {
            throw new Api.Fail("400", "请先完善发票信息");
        }
        record.addProperty("invoicestatus_id", 3);
        c.msg = "申请成功";
        return null;
    }

    private static JsonElement wallet(Api.Call c) {
        JsonArray records = new JsonArray();
        for (JsonElement e : c.state.findAll("usermoney", "user_id", c.userId())) {
            records.add(State.copy(e.getAsJsonObject(), "money_id", "price_amount", "created_at", "type_name_show", "type_id"));
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = records.size() - 1; i >= 0; i--) {
            newestFirst.add(records.get(i));
        }
        JsonObject out = new JsonObject();
        out.addProperty("money", balance(c.state, c.userId()));
        out.add("usermoneysize", Api.page(c, newestFirst, PAGE_SIZE));
        return out;
    }

    private static JsonElement walletRecord(Api.Call c) throws Api.Fail {
        return State.copy(own(c, "usermoney", "money_id"), "price_amount", "type_name_show", "type_id", "relatedorderid", "created_at", "remarks");
    }

    private static JsonElement messages(Api.Call c) throws Api.Fail {
        return Api.nonEmpty(Api.page(c, c.state.findAll("messages", "user_id", c.userId()), PAGE_SIZE,
                "message_id", "title", "type_id", "status_id", "plan_to_send_at"));
    }

    private static JsonElement message(Api.Call c) throws Api.Fail {
        JsonObject message = own(c, "messages", "message_id");
        message.addProperty("status_id", 2);
        return State.copy(message, "message_id", "title", "content", "plan_to_send_at");
    }

    private static JsonElement deleteMessage(Api.Call c) throws Api.Fail {
        c.state.list("messages").remove(own(c, "messages", "message_id"));
        c.msg = "删除成功";
        return null;
    }

    private static JsonElement feedback(Api.Call c) throws Api.Fail {
        String content;
        try {
            content = c.arg("content") == null ? "" : URLDecoder.decode(c.arg("content"), "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (content.isEmpty() || c.arg("category_id") == null || !c.arg("category_id").matches("[123]")) {
            throw new Api.Fail("400", "请填写反馈内容");
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("user_id", c.userId());
        feedback.addProperty("category_id", Integer.parseInt(c.arg("category_id")));
        feedback.addProperty("title", c.arg("title"));
        feedback.addProperty("content", content);
        c.state.list("feedbacks").add(feedback);
        c.msg = "提交成功，感谢您的反馈";
        return null;
    }

    private static JsonElement version(Api.Call c) throws Api.Fail {
        JsonObject newest = null;
        for (JsonElement e : c.state.list("versions")) {
            if (newest == null || e.getAsJsonObject().get("versioncode").getAsInt() > newest.get("versioncode").getAsInt()) {
                newest = e.getAsJsonObject();
            }
        }
        String current = c.arg("versioncode");
        if (newest == null || current == null || !current.matches("\\d+") || newest.get("versioncode").getAsInt() <= Integer.parseInt(current)) {
            throw new Api.Fail("1010", "当前已是最新版本");
        }
        return newest;
    }

    static JsonObject own(Api.Call c, String list, String key) throws Api.Fail {
        JsonObject found = c.state.find(list, key, c.arg(key));
        if (found == null || !c.userId().equals(State.str(found, "user_id"))) {
            throw new Api.Fail("800", "暂无数据");
        }
        return found;
    }
}
