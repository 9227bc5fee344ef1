// Stand-in backend: houses and rooms as guests see them, their prices, dictionaries and geography.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stub.server.StubServer.dbl;
import static stub.server.StubServer.num;
import static stub.server.StubServer.str;

public class Houses {

    /** Dictionaries, countries and cities: the data file shipped beside this class. */
    static final JsonObject data = StubServer.gson.fromJson(new InputStreamReader(
            Houses.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8), JsonObject.class);
    static final String[] CITIES = {"洛杉矶", "旧金山", "西雅图"};
    static final int PAGE_SIZE = 10;

    static void register(StubServer s) {
        s.apis.put("getNewVersionService", p -> s.version);
        s.apis.put("getHouseListService", p -> list(s, p));
        s.apis.put("getCutService", p -> cuts(s));
        s.apis.put("getUserCount", p -> counts(s));
    }

    static JsonArray dict(String name) {
        return data.getAsJsonArray(name);
    }

    /** The entries of a dictionary whose ids the comma list names. */
    static JsonArray resolve(String name, String ids) {
        JsonArray out = new JsonArray();
        Set<String> wanted = new HashSet<>(Arrays.asList(ids.split(",")));
        for (JsonElement e : dict(name)) {
            if (wanted.contains(str(e.getAsJsonObject(), "id"))) {
                out.add(e);
            }
        }
        return out;
    }

    static String cityName(String cityId) {
        for (JsonElement e : dict("city")) {
            if (str(e.getAsJsonObject(), "id").equals(cityId)) {
                return str(e.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    static boolean approved(JsonObject house) {
        int state = num(house, "is_approve");
        return state == 1 || state == 3;
    }

    static List<JsonObject> approvedHouses(StubServer s) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : s.table("houses").values()) {
            if (approved(h)) {
                out.add(h);
            }
        }
        return out;
    }

    /** The landlord's services as Dicts whose id is the flag name. */
    static JsonArray userServiceList(JsonObject owner) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("service_names").entrySet()) {
            if (num(owner, e.getKey()) == 1) {
                JsonObject d = new JsonObject();
                d.addProperty("id", e.getKey());
                d.addProperty("name", e.getValue().getAsString());
                out.add(d);
            }
        }
        return out;
    }

    /** The nightly price shown in lists, a house let by rooms taking its cheapest room's; the 30-night price with the long-stay discount. */
    static void prices(StubServer s, JsonObject v) {
        JsonObject from = v;
        for (JsonObject room : num(v, "rent_type") > 0 ? s.where("rooms", "house_id", str(v, "id")) : new ArrayList<JsonObject>()) {
            if (from == v || num(room, "common_price") < num(from, "common_price")) {
                from = room;
            }
        }
        double discount = dbl(from, "month_discount") > 0 ? dbl(from, "month_discount") : 1;
        v.addProperty("show_price", num(from, "common_price"));
        v.addProperty("month_price", (int) (num(from, "common_price") * 30 * discount));
    }

    /** A house with everything the app derives nothing for itself. */
    static JsonObject view(StubServer s, JsonObject house) {
        JsonObject v = house.deepCopy();
        JsonObject owner = Users.view(s, s.table("users").get(str(house, "user_id")));
        v.add("user", owner);
        v.addProperty("picture", str(house, "picture"));
        v.addProperty("picture_fm", str(house, "picture_fm"));
        v.addProperty("descr", str(house, "descr"));
        v.addProperty("true_addr", str(house, "addr"));
        v.addProperty("city", cityName(str(house, "city_id")));
        v.add("houseSetList", resolve("dict_house_set", str(house, "house_set_id")));
        v.add("aroundSetList", resolve("dict_around_set", str(house, "around_set_id")));
        v.add("userServiceList", userServiceList(owner));
        v.addProperty("point", point(s, str(house, "id")));
        Services.describe(s, v);
        prices(s, v);
        return v;
    }

    /** The average of the guests' points on stays in the house and its rooms. */
    static double point(StubServer s, String houseId) {
        double sum = 0;
        int count = 0;
        for (JsonObject o : s.where("orders", "house_id", houseId)) {
            if (o.has("quest_comment")) {
                sum += num(o, "quest_comment_point");
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    /** A house or a room as the Rent other objects embed. */
    static JsonObject rent(StubServer s, String rentId) {
        JsonObject room = s.table("rooms").get(rentId);
        JsonObject house = s.table("houses").get(room == null ? rentId : str(room, "house_id"));
        JsonObject r = new JsonObject();
        if (house == null) {
            r.addProperty("picture_fm", "");
            return r;
        }
        JsonObject from = room == null ? house : room;
        StubServer.copy(from, r, "id", "name", "descr", "common_price", "month_discount", "clear_price", "pledge");
        r.addProperty("picture_fm", str(from, "picture_fm"));
        StubServer.copy(house, r, "rent_type", "addr", "user_id", "latlng", "front_money_short", "front_money_long",
                "policy_short", "policy_long");
        r.addProperty("house_id", str(house, "id"));
        r.addProperty("house_name", str(house, "name"));
        r.addProperty("city", cityName(str(house, "city_id")));
        r.addProperty("point", point(s, str(house, "id")));
        r.addProperty("isHouse", room == null);
        if (room == null) {
            // A house let by rooms has no price of its own: it takes the one the house list shows.
            prices(s, r);
            r.addProperty("common_price", num(r, "show_price"));
        }
        return r;
    }

    /** Approved houses matching every filter the app sends, newest first, a page at a time. */
    static JsonArray list(StubServer s, Map<String, String> p) {
        String query = p.getOrDefault("query", "");
        List<String> rentTypes = codes(p.get("rentType"));
        List<String> houseTypes = codes(p.get("houseType"));
        List<String> services = codes(p.get("userService"));
        String recommend = p.get("recommend");
        if ("1".equals(recommend)) {
            services.add("service_food");
        } else if ("2".equals(recommend)) {
            services.add("service_medical");
        } else if ("3".equals(recommend)) {
            services.addAll(Arrays.asList("service_airpord", "service_car"));
        }
        // The range belongs to the price bar shown, which need not match timeType (the first search sends
        // long stay with the nightly bar's range), so a house matches when its nightly or 30-night price is in it.
        List<String> range = codes(p.get("price_range"));
        double min = range.size() < 2 ? 0 : StubServer.toDouble(range.get(0));
        double max = range.size() < 2 ? Double.MAX_VALUE : StubServer.toDouble(range.get(1));
        JsonArray all = new JsonArray();
        List<JsonObject> houses = approvedHouses(s);
        Collections.reverse(houses);
        for (JsonObject h : houses) {
            JsonObject v = view(s, h);
            String where = str(v, "city") + " " + str(v, "name") + " " + str(v, "addr");
            int night = num(v, "show_price"), month = num(v, "month_price");
            boolean ok = where.contains(query)
                    && (rentTypes.isEmpty() || rentTypes.contains(str(v, "rent_type")))
                    && (houseTypes.isEmpty() || houseTypes.contains(str(v, "house_type")))
                    && ((night >= min && night <= max) || (month >= min && month <= max));
            for (String service : services) {
                ok = ok && num(v.getAsJsonObject("user"), service) == 1;
            }
            if (ok) {
                all.add(v);
            }
        }
        return page(all, p.get("page"));
    }

    static JsonArray page(JsonArray all, String page) {
        int from = (Math.max(1, (int) StubServer.toDouble(page)) - 1) * PAGE_SIZE;
        JsonArray out = new JsonArray();
        for (int i = from; i < all.size() && i < from + PAGE_SIZE; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    static List<String> codes(String list) {
        List<String> out = new ArrayList<>();
        for (String c : (list == null ? "" : list).split(",")) {
            if (!c.isEmpty()) {
                out.add(c);
            }
        }
        return out;
    }

    /** Promotions: upcoming day prices set below the rent's common price. */
    static JsonArray cuts(StubServer s) {
        JsonArray out = new JsonArray();
        String today = StubServer.dayText(new Date());
        for (JsonObject price : s.table("prices").values()) {
            JsonObject rent = rent(s, str(price, "foreign_id"));
            JsonObject house = s.table("houses").get(str(rent, "house_id"));
            int org = num(rent, "common_price");
            if (house != null && approved(house) && num(price, "price") > 0 && num(price, "price") < org
                    && str(price, "date").compareTo(today) >= 0) {
                JsonObject cut = new JsonObject();
                cut.addProperty("name", str(rent, "name"));
                cut.addProperty("cut_count", Math.round(num(price, "price") * 100.0 / org) / 10.0);
                cut.addProperty("cut_time", str(price, "date"));
                cut.addProperty("cut_price", num(price, "price"));
                cut.addProperty("org_price", org);
                cut.add("rent", rent);
                out.add(cut);
            }
        }
        return out;
    }

    /** Approved houses in each of the three cities, then their landlords. */
    static List<Integer> counts(StubServer s) {
        Integer[] out = new Integer[6];
        for (int i = 0; i < 3; i++) {
            Set<String> landlords = new HashSet<>();
            int houses = 0;
            for (JsonObject h : approvedHouses(s)) {
                if (CITIES[i].equals(cityName(str(h, "city_id")))) {
                    houses++;
                    landlords.add(str(h, "user_id"));
                }
            }
            out[i] = houses;
            out[i + 3] = landlords.size();
        }
        return Arrays.asList(out);
    }
}
