// Replacement server (stands in for the store app's back end): login, captcha and logout.
package com.ixvoro.fstorenew.server;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.UUID;

/**
 * /flashStore/login/login: checks the user name and the AES-encoded md5 of the password; after a
 * failed attempt the user name needs a captcha (getCaptcha issues one; the next login must carry
 * its captchaUUID and digits). /flashStore/login/getCaptcha: a PNG of random digits when the user
 * name needs one, else no data ("无需验证码"). /flashStore/login/logout ends the session.
 */
public class LoginApi implements Api {

    @Override
    public void register(Routes r) {
        r.open("/flashStore/login/login", this::login);
        r.open("/flashStore/login/getCaptcha", this::captcha);
        r.auth("/flashStore/login/logout", this::logout);
    }

    /** Failed logins since the last success for this user name. */
    static int failures(State state, String userName) {
        JsonObject a = state.table("loginAttempts").find("userName", userName);
        return a == null ? 0 : a.get("failures").getAsInt();
    }

    private static void setFailures(State state, String userName, int n) {
        JsonObject a = state.table("loginAttempts").find("userName", userName);
        if (a == null) {
            a = new JsonObject();
            a.addProperty("userName", userName);
            state.table("loginAttempts").insert(a);
        }
        a.addProperty("failures", n);
    }

    Object captcha(Call call) {
        State state = call.state();
        String userName = call.str("userName") == null ? "" : call.str("userName").trim();
        if (failures(state, userName) == 0) {
            return Reply.of(null, "无需验证码");
        }
        String answer = Images.randomDigits(4);
        JsonObject c = new JsonObject();
        c.addProperty("captchaUUID", UUID.randomUUID().toString());
        c.addProperty("userName", userName);
        c.addProperty("answer", answer);
        c.addProperty("used", false);
        c.addProperty("createdAt", System.currentTimeMillis());
        state.table("captchas").insert(c);
        JsonObject out = new JsonObject();
        out.addProperty("captchaImg", Base64.getEncoder().encodeToString(Images.captcha(answer)));
        out.add("captchaUUID", c.get("captchaUUID"));
        return out;
    }

    Object login(Call call) {
        State state = call.state();
        String userName = call.str("userName") == null ? "" : call.str("userName").trim();
        String password = call.str("password");
        String uuid = call.str("captchaUUID");
        String typed = call.str("captcha");
        if (userName.isEmpty() || password == null || password.isEmpty()) {
            throw new ApiException("请输入用户名和密码");
        }
        boolean carriesCaptcha = uuid != null && !uuid.isEmpty() && typed != null && !typed.isEmpty();
        if (failures(state, userName) > 0 || carriesCaptcha) {
            JsonObject c = uuid == null || uuid.isEmpty() ? null : state.table("captchas").get(uuid);
            if (c == null || c.get("used").getAsBoolean() || !userName.equals(c.get("userName").getAsString())) {
                throw new ApiException("请输入验证码");
            }
            c.addProperty("used", true);
            if (typed == null || !typed.trim().equalsIgnoreCase(c.get("answer").getAsString())) {
                throw new ApiException("验证码错误");
            }
        }
        JsonObject account = state.table("accounts").find("userName", userName);
        String md5 = Codec.decryptPassword(userName, password);
        if (account == null || md5 == null
                || !md5.equalsIgnoreCase(Codec.md5Hex(account.get("password").getAsString()))) {
            setFailures(state, userName, failures(state, userName) + 1);
            throw new ApiException("用户名或密码错误");
        }
        JsonObject store = state.storeOf(account);
        if (store == null) {
            throw new ApiException("账号未绑定门店");
        }
        setFailures(state, userName, 0);
        String token = state.newSession(account);
        return loginInfo(store, account, token);
    }

    /** The LoginInfoModel the app keeps. */
    static JsonObject loginInfo(JsonObject store, JsonObject account, String token) {
        JsonObject info = new JsonObject();
        info.add("id", store.get("id"));
        info.addProperty("token", token);
        info.add("userName", account.get("userName"));
        info.add("areaCode", store.get("storeCode"));
        info.add("shopName", store.get("shopName"));
        info.add("cStoreId", store.get("cStoreId"));
        info.add("memberGrowth", store.get("memberGrowth"));
        info.add("storePayment", store.get("storePayment"));
        info.add("pointState", store.get("pointState"));
        info.add("lv1StoreType", store.get("storeType"));
        return info;
    }

    Object logout(Call call) {
        call.state().endSession(call.header("xtoken"));
        return null;
    }
}
