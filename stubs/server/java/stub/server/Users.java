// Stand-in backend: users, accounts and profiles.
package stub.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

import static stub.server.StubServer.str;

public class Users {

    /** The four services whose flags follow from the landlord's saved lists. */
    static final String[] LIST_FLAGS = {"service_food", "service_airpord", "service_car", "service_gard"};
    static final String[] LIST_TABLES = {"serviceFood", "serviceAirpord", "serviceCar", "serviceGard"};

    /** The profile fields each save takes from userStr; never id, token, login name, password or approval. */
    static final String[] QUEST_FIELDS = {"nick_name", "true_name", "id_card", "email", "phone", "qq", "weixin", "sex",
            "show_name_all", "show_name"};
    static final String[] LANDLORD_FIELDS = {"nick_name", "true_name", "id_card", "email", "phone", "qq", "weixin", "sex",
            "language_id", "birthplace", "live_year", "landlord_identity_id", "descr", "header", "passport",
            "show_name_all", "show_name"};

    static final SecureRandom random = new SecureRandom();

    static void register(StubServer s) {
        s.apis.put("sendCode", p -> sendCode(s, p));
        s.apis.put("registService", p -> regist(s, p));
        s.apis.put("loginService", p -> login(s, p));
        s.apis.put("findService", p -> find(s, p));
        s.apis.put("getUserData", p -> self(s, s.caller(p)));
        s.apis.put("saveQuestData", p -> save(s, p, QUEST_FIELDS));
        s.apis.put("saveLandlordData", p -> save(s, p, LANDLORD_FIELDS));
        s.apis.put("uploadHeaderService", p -> {
            s.caller(p).addProperty("header", p.getOrDefault("header", ""));
            return "";
        });
    }

    static JsonObject byLoginName(StubServer s, String loginName) {
        return s.where("users", "login_name", loginName).stream().findFirst().orElse(null);
    }

    /** A fresh code per login name, shown on the console in place of the SMS or e-mail gateway. */
    static String sendCode(StubServer s, Map<String, String> p) {
        String name = p.getOrDefault("login_name", "");
        if (name.isEmpty()) {
            throw new StubServer.Refused("请填写登录名");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        s.codes.put(name, code);
        System.out.println("verification code for " + name + ": " + code);
        return "";
    }

    /** Takes the code sent to that login name, which serves once. */
    static void checkCode(StubServer s, Map<String, String> p) {
        String code = s.codes.get(p.getOrDefault("login_name", ""));
        if (code == null || !code.equals(p.get("code"))) {
            throw new StubServer.Refused("验证码错误");
        }
        s.codes.remove(p.get("login_name"));
    }

    static JsonObject regist(StubServer s, Map<String, String> p) {
        if (p.getOrDefault("login_pass", "").isEmpty()) {
            throw new StubServer.Refused("请填写密码");
        }
        if (byLoginName(s, p.get("login_name")) != null) {
            throw new StubServer.Refused("该登录名已注册");
        }
        checkCode(s, p);
        JsonObject user = new JsonObject();
        user.addProperty("login_name", p.get("login_name"));
        user.addProperty("login_pass", p.get("login_pass"));
        user.addProperty("login_type", p.get("login_type"));
        // The server holds the login name as the account's own email or phone, which the profiles lock.
        user.addProperty("邮箱".equals(p.get("login_type")) ? "email" : "phone", p.get("login_name"));
        user.addProperty("token", UUID.randomUUID().toString());
        return self(s, s.insert("users", "u", user));
    }

    static JsonObject login(StubServer s, Map<String, String> p) {
        JsonObject user = byLoginName(s, p.get("login_name"));
        if (user == null || !str(user, "login_pass").equals(p.get("login_pass"))) {
            throw new StubServer.Refused("登录名或密码错误");
        }
        return self(s, user);
    }

    /** Sets a new password; login_type is ignored (the app always sends "0"). */
    static String find(StubServer s, Map<String, String> p) {
        JsonObject user = byLoginName(s, p.get("login_name"));
        if (user == null) {
            throw new StubServer.Refused("该登录名未注册");
        }
        checkCode(s, p);
        user.addProperty("login_pass", p.get("login_pass"));
        return "";
    }

    static String save(StubServer s, Map<String, String> p, String[] fields) {
        StubServer.copy(StubServer.parse(p.getOrDefault("userStr", "{}")), s.caller(p), fields);
        return "";
    }

    /** The caller's own user, with the token the app sends back on later calls. */
    static JsonObject self(StubServer s, JsonObject user) {
        JsonObject v = view(s, user);
        v.addProperty("token", str(user, "token"));
        return v;
    }

    /** A user as others see it: no password or token, service flags derived from the saved lists. */
    static JsonObject view(StubServer s, JsonObject user) {
        JsonObject v = user.deepCopy();
        v.remove("login_pass");
        v.remove("token");
        for (int i = 0; i < LIST_FLAGS.length; i++) {
            v.addProperty(LIST_FLAGS[i], s.where(LIST_TABLES[i], "user_id", str(user, "id")).isEmpty() ? 0 : 1);
        }
        v.addProperty("header", str(user, "header"));
        if (str(v, "show_name_all").isEmpty()) {
            v.addProperty("show_name_all", str(user, "login_name"));
        }
        if (str(v, "show_name").isEmpty()) {
            String all = str(v, "show_name_all");
            v.addProperty("show_name", all.length() > 8 ? all.substring(0, 8) : all);
        }
        return v;
    }
}
