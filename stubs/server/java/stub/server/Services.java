// Stand-in backend: landlords' optional services (meals, airport pickup, car, guide) and their flags.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stub.server.StubServer.str;

public class Services {

    static final String[] FLAGS = {"service_child", "service_buy", "service_medical", "service_emigrant", "service_property"};

    static void register(StubServer s) {
        list(s, "Airport", "serviceAirpord");
        list(s, "Car", "serviceCar");
        list(s, "Food", "serviceFood");
        list(s, "Gard", "serviceGard");
        s.apis.put("getUserSerivceService", p -> collection(s, p.get("user_id")));
        s.apis.put("saveUserServiceService", p -> {
            JsonObject user = s.caller(p);
            StubServer.copy(StubServer.parse(p.get("userStr")), user, FLAGS);
            return "";
        });
    }

    /** get…Service gives the caller's list; save…Service replaces it, every item with a new id. */
    static void list(StubServer s, String name, String table) {
        s.apis.put("getService" + name + "Service", p -> owned(s, table, str(s.caller(p), "id")));
        s.apis.put("saveService" + name + "Service", p -> {
            String owner = str(s.caller(p), "id");
            s.table(table).values().removeIf(item -> owner.equals(str(item, "user_id")));
            for (JsonElement e : StubServer.gson.fromJson(p.get("listStr"), JsonArray.class)) {
                JsonObject item = e.getAsJsonObject();
                item.addProperty("user_id", owner);
                s.insert(table, table.substring(7, 9).toLowerCase(), item);
            }
            return "";
        });
    }

    static JsonArray owned(StubServer s, String table, String owner) {
        JsonArray out = new JsonArray();
        s.where(table, "user_id", owner).forEach(out::add);
        return out;
    }

    /** A landlord's four lists, for the booking form. */
    static JsonObject collection(StubServer s, String owner) {
        JsonObject c = new JsonObject();
        for (String table : Users.LIST_TABLES) {
            c.add(table + "List", owned(s, table, owner));
        }
        return c;
    }

    /** The text house detail shows for each of the landlord's lists. */
    static void describe(StubServer s, JsonObject house) {
        String owner = str(house, "user_id");
        String[] foods = {"早餐", "午餐", "晚餐"};
        StringBuilder food = new StringBuilder(), airpord = new StringBuilder(), car = new StringBuilder(), gard = new StringBuilder();
        for (JsonObject f : s.where("serviceFood", "user_id", owner)) {
            food.append(foods[StubServer.num(f, "name") % 3]).append(' ').append(str(f, "descr")).append(" $").append(str(f, "price")).append("/天\n");
        }
        for (JsonObject a : s.where("serviceAirpord", "user_id", owner)) {
            airpord.append(str(a, "airport")).append(' ').append(str(a, "car")).append(' ').append(str(a, "seat_count")).append("座 $").append(str(a, "price")).append('\n');
        }
        for (JsonObject c : s.where("serviceCar", "user_id", owner)) {
            car.append(str(c, "car")).append(' ').append(str(c, "seat_count")).append("座 $").append(str(c, "base_price")).append("/天\n");
        }
        for (JsonObject g : s.where("serviceGard", "user_id", owner)) {
            gard.append(str(g, "local")).append(' ').append(str(g, "service_time")).append("小时 $").append(str(g, "price")).append("/天\n");
        }
        house.addProperty("service_food_str", food.toString().trim());
        house.addProperty("service_airpord_str", airpord.toString().trim());
        house.addProperty("service_car_str", car.toString().trim());
        house.addProperty("service_gard_str", gard.toString().trim());
    }
}
