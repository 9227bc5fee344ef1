// Stand-in backend: collections, comments on houses, custom trip requests and the shared house page.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.server.StubServer.str;

public class Guests {

    static void register(StubServer s) {
        s.apis.put("isHouseCollectionService", p -> collected(s, str(s.caller(p), "id"), p.get("house_id")) == null ? "0" : "1");
        s.apis.put("likeService", p -> {
            String user = str(s.caller(p), "id");
            if (collected(s, user, p.get("rent_id")) == null) {
                JsonObject c = new JsonObject();
                c.addProperty("user_id", user);
                c.addProperty("rent_id", p.get("rent_id"));
                s.insert("collections", "cl", c);
            }
            return "";
        });
        s.apis.put("disLikeService", p -> {
            JsonObject c = collected(s, str(s.caller(p), "id"), p.get("rent_id"));
            if (c == null) {
                throw new StubServer.Refused("未收藏");
            }
            s.table("collections").remove(str(c, "id"));
            return "";
        });
        s.apis.put("getCollectionListService", p -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : s.where("collections", "user_id", str(s.caller(p), "id"))) {
                JsonObject v = c.deepCopy();
                JsonObject rent = Houses.rent(s, str(c, "rent_id"));
                JsonObject landlord = Users.view(s, s.table("users").get(str(rent, "user_id")));
                v.add("rent", rent);
                v.add("user", landlord);
                v.add("userServiceList", Houses.userServiceList(landlord));
                out.add(v);
            }
            return out;
        });
        s.apis.put("getHouseCommentService", p -> comments(s, p.get("house_id")));
        s.apis.put("getCommentListService", p -> comments(s, p.get("house_id")));
        s.apis.put("addCustomService", p -> {
            JsonObject custom = new JsonObject();
            for (Map.Entry<String, String> e : p.entrySet()) {
                custom.addProperty(e.getKey(), e.getValue());
            }
            s.insert("customs", "cu", custom);
            return "";
        });
        s.pages.put("houseDetail", p -> {
            JsonObject house = s.table("houses").get(p.get("house_id"));
            if (house == null) {
                return "<html><body>房源不存在</body></html>";
            }
            JsonObject v = Houses.view(s, house);
            return "<html><head><meta charset=\"utf-8\"><title>" + html(str(v, "name")) + "</title></head><body><h1>"
                    + html(str(v, "name")) + "</h1><img src=\"" + html(str(v, "picture_fm")) + "\"><p>$" + str(v, "show_price")
                    + " / 晚</p><p>" + html(str(v, "addr")) + "</p><p>" + html(str(v, "descr")) + "</p></body></html>";
        });
    }

    static JsonObject collected(StubServer s, String user, String rent) {
        return s.where("collections", "user_id", user).stream().filter(c -> str(c, "rent_id").equals(rent)).findFirst().orElse(null);
    }

    /** Stays in the house and its rooms with a guest's comment, newest first. */
    static JsonArray comments(StubServer s, String houseId) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject o : s.where("orders", "house_id", houseId)) {
            if (o.has("quest_comment")) {
                orders.add(Orders.view(s, o));
            }
        }
        orders.sort((a, b) -> Long.compare(b.get("quest_comment_time").getAsLong(), a.get("quest_comment_time").getAsLong()));
        JsonArray out = new JsonArray();
        orders.forEach(out::add);
        return out;
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
