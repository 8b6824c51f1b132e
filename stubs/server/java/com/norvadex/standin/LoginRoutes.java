// Stand-in for the app's backend: SMS login code, login and logout.
package com.norvadex.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

class LoginRoutes {

    private static final JsonObject LOGIN_FIELDS = new JsonParser().parse("{user_id:'',access_token:'',auth_key:'',"
            + "nickname:'',is_manager:0,is_quitted:0,subsidy:0,is_companymanager:0,is_distributormanager:0,"
            + "distributor_id:0,company_id:0,discount:100,is_paypwd:0,distributor_station_id:0,company_name:'',"
            + "company_shortname:'',company_imglogo:'',distributor_name:'',distributor_shortname:'',distributor_imglogo:''}")
            .getAsJsonObject();

    static void register(Api api) {
        api.add("POST", "smscode/sendlogincode", false, LoginRoutes::sendCode);
        api.add("POST", "default/login", false, LoginRoutes::login);
        api.add("POST", "default/logout", true, LoginRoutes::logout);
    }

    private static JsonElement sendCode(Api.Call c) throws Api.Fail {
        String phone = c.arg("username");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Api.Fail("400", "请输入正确的手机号");
        }
        String code = State.random(State.DIGITS, 4);
        c.state.smsCodes.put(phone, code);
        System.out.println("SMS " + phone + " " + code);
        c.msg = "发送成功";
        return null;
    }

    private static JsonElement login(Api.Call c) throws Api.Fail {
        String phone = c.arg("username");
        String code = phone == null ? null : c.state.smsCodes.get(phone);
        if (code == null || !code.equals(c.arg("sms_code"))) {
            throw new Api.Fail("400", "验证码错误");
        }
        JsonObject user = c.state.userOrNew(phone);
        user.addProperty("access_token", State.random(State.HEX, 32));
        user.addProperty("auth_key", State.random(State.HEX, 16));
        JsonObject bean = new JsonObject();
        for (Map.Entry<String, JsonElement> e : LOGIN_FIELDS.entrySet()) {
            bean.add(e.getKey(), user.has(e.getKey()) ? user.get(e.getKey()) : e.getValue());
        }
        c.msg = "登录成功";
        return bean;
    }

    private static JsonElement logout(Api.Call c) {
        c.user.remove("access_token");
        c.user.remove("auth_key");
        c.msg = "退出成功";
        return null;
    }
}
