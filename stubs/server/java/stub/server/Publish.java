// Stand-in backend: house publishing by landlords: houses, rooms, prices and calendars, dictionaries, the map pages.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static stub.server.StubServer.day;
import static stub.server.StubServer.dayText;
import static stub.server.StubServer.num;
import static stub.server.StubServer.str;

public class Publish {

    /** The house fields each of publishStep1Service … publishStep6Service takes from houseStr. */
    static final String[][] STEPS = {
            {"rent_type", "house_type", "in_time", "out_time", "room_count", "bathroom_count", "live_count", "station_count"},
            {"country_id", "city_id", "addr", "latlng", "name", "descr"},
            {"picture", "picture_fm"},
            {"house_set_id", "around_set_id"},
            {"clear_price", "front_money_short", "front_money_long", "policy_short", "policy_long", "min_day_count",
                    "pledge", "rule", "common_price", "month_discount"},
            {"front_money_short", "front_money_long", "policy_short", "policy_long", "rule"}};
    static final String[] ROOM_FIELDS = {"house_id", "picture", "picture_fm", "house_set_id", "name", "descr",
            "clear_price", "min_day_count", "pledge", "bed_count", "live_count", "has_toilet", "has_window",
            "common_price", "month_discount"};

    static void register(StubServer s) {
        for (int i = 0; i < STEPS.length; i++) {
            String[] fields = STEPS[i];
            s.apis.put("publishStep" + (i + 1) + "Service", p -> step(s, p, fields));
        }
        s.apis.put("getHouseService", p -> {
            JsonArray all = new JsonArray();
            for (JsonObject h : s.where("houses", "user_id", str(s.caller(p), "id"))) {
                all.add(Houses.view(s, h));
            }
            return Houses.page(all, p.get("page"));
        });
        s.apis.put("getHouseDetail", p -> {
            JsonObject house = s.table("houses").get(p.get("house_id"));
            if (house == null) {
                throw new StubServer.Refused("房源不存在");
            }
            return Houses.view(s, house);
        });
        s.apis.put("approveService", p -> {
            JsonObject house = own(s, p, p.get("house_id"));
            if (num(house, "is_approve") == 0 || num(house, "is_approve") == 2) {
                house.addProperty("is_approve", 1);
            }
            return "";
        });
        s.apis.put("publishAddPreService", p -> s.insert("pendingRooms", "r", new JsonObject()));
        s.apis.put("publishAddService", p -> saveRoom(s, p));
        s.apis.put("getRoomListByHouse", p -> rooms(s, p));

        s.apis.put("getHousePriceService", p -> prices(s, p.getOrDefault("rent_id", "")));
        s.apis.put("setHouseDayPriceService", p -> dayPrice(s, p));
        s.apis.put("setHouseCommonPriceService", p -> commonPrice(own(s, p, p.get("house_id")), p));
        s.apis.put("setRoomCommonPriceService", p -> {
            s.caller(p);
            return commonPrice(room(s, p.get("room_id")), p);
        });

        s.apis.put("getDictService", p -> {
            JsonArray dict = Houses.dict(p.getOrDefault("dictName", ""));
            return dict == null ? new JsonArray() : dict;
        });
        s.apis.put("getCountryService", p -> Houses.dict("country"));
        s.apis.put("getCityService", p -> Houses.dict("city"));
        s.apis.put("getRoomSetService", p -> Houses.dict("room_set"));

        // Plain pages: the stand-in renders no map, it offers the address and coordinates as text.
        s.pages.put("selectLatlng", p -> page("<p>地址：<input id=\"addr\"></p><p>坐标：<input id=\"latlng\" value=\""
                + Guests.html("null".equals(p.get("latlng")) ? "" : p.getOrDefault("latlng", "")) + "\"></p>"
                + "<button onclick=\"window.demo.getValue(document.getElementById('addr').value, 'addr');"
                + "window.demo.getValue(document.getElementById('latlng').value, 'latlng')\">确定</button>"));
        s.pages.put("getMap", p -> {
            JsonObject house = s.table("houses").get(p.get("house_id"));
            return page("<p>" + Guests.html(str(house, "addr")) + "</p><p>" + Guests.html(str(house, "latlng")) + "</p>");
        });
        s.pages.put("img/wap/", p -> {
            try (InputStream in = Publish.class.getResourceAsStream("wap.png")) {
                return in.readAllBytes();
            }
        });
    }

    static String page(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    /** The caller's own house. */
    static JsonObject own(StubServer s, Map<String, String> p, String houseId) {
        JsonObject user = s.caller(p);
        JsonObject house = s.table("houses").get(houseId);
        if (house == null || !str(house, "user_id").equals(str(user, "id"))) {
            throw new StubServer.Refused("房源不存在");
        }
        return house;
    }

    /** Upserts the house by houseStr.id (step 1 creates it) with this step's fields; returns its id. */
    static String step(StubServer s, Map<String, String> p, String[] fields) {
        JsonObject from = StubServer.parse(p.getOrDefault("houseStr", "{}"));
        JsonObject house;
        if (str(from, "id").isEmpty() && fields == STEPS[0]) {
            house = s.insert("houses", "h", new JsonObject());
            house.addProperty("user_id", str(s.caller(p), "id"));
            house.addProperty("is_approve", 0);
        } else {
            house = own(s, p, str(from, "id"));
        }
        StubServer.copy(from, house, fields);
        return str(house, "id");
    }

    /** A saved room, or one minted by publishAddPreService and not saved yet. */
    static JsonObject room(StubServer s, String id) {
        JsonObject room = s.table("rooms").containsKey(id) ? s.table("rooms").get(id) : s.table("pendingRooms").get(id);
        if (room == null) {
            throw new StubServer.Refused("房间不存在");
        }
        return room;
    }

    static String saveRoom(StubServer s, Map<String, String> p) {
        JsonObject from = StubServer.parse(p.getOrDefault("roomStr", "{}"));
        own(s, p, str(from, "house_id"));
        JsonObject room = room(s, str(from, "id"));
        StubServer.copy(from, room, ROOM_FIELDS);
        s.table("pendingRooms").remove(str(room, "id"));
        s.table("rooms").put(str(room, "id"), room);
        return "";
    }

    /** The house's rooms; when both dates parse, only those rentable every night of [in_time, out_time). */
    static JsonArray rooms(StubServer s, Map<String, String> p) {
        List<String> nights = Orders.nights(p.get("in_time"), p.get("out_time"));
        JsonArray list = new JsonArray();
        for (JsonObject room : s.where("rooms", "house_id", p.get("house_id"))) {
            if (nights.stream().allMatch(night -> Orders.nightPrice(s, room, night) > 0)) {
                JsonObject v = room.deepCopy();
                v.add("roomSetList", Houses.resolve("room_set", str(room, "house_set_id")));
                list.add(v);
            }
        }
        return list;
    }

    /** The rent's day prices, and price 0 on the nights a live order holds it. */
    static JsonArray prices(StubServer s, String rentId) {
        Set<String> booked = new TreeSet<>();
        for (JsonObject o : s.where("orders", "rent_id", rentId)) {
            if (Orders.live(o)) {
                booked.addAll(Orders.nights(str(o, "in_time"), str(o, "out_time")));
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject price : s.where("prices", "foreign_id", rentId)) {
            if (!booked.contains(str(price, "date"))) {
                list.add(price);
            }
        }
        for (String night : booked) {
            list.add(closed(rentId, night));
        }
        return list;
    }

    static JsonObject closed(String rentId, String date) {
        JsonObject price = new JsonObject();
        price.addProperty("foreign_id", rentId);
        price.addProperty("date", date);
        price.addProperty("price", 0);
        return price;
    }

    /** Marks each day from from_day to to_day, both included, not rentable, or rentable at the common price again
     *  (or at an optional price, a landlord-side day price the app does not send). */
    static String dayPrice(StubServer s, Map<String, String> p) {
        s.caller(p);
        Date from = day(p.get("from_day"));
        Date to = day(p.get("to_day"));
        if (from == null || to == null) {
            throw new StubServer.Refused("日期格式错误");
        }
        if (from.after(to)) {
            Date swap = from;
            from = to;
            to = swap;
        }
        String rentId = p.getOrDefault("rent_id", "");
        Calendar c = Calendar.getInstance();
        for (c.setTime(from); !c.getTime().after(to); c.add(Calendar.DATE, 1)) {
            String key = rentId + "|" + dayText(c.getTime());
            if ("true".equals(p.get("can_rent")) && !p.containsKey("price")) {
                s.table("prices").remove(key);
            } else {
                JsonObject price = closed(rentId, dayText(c.getTime()));
                price.addProperty("price", (int) StubServer.toDouble(p.get("price")));
                s.table("prices").put(key, price);
            }
        }
        return "";
    }

    static String commonPrice(JsonObject rent, Map<String, String> p) {
        rent.addProperty("common_price", (int) StubServer.toDouble(p.get("common_price")));
        rent.addProperty("month_discount", StubServer.toDouble(p.get("month_discount")));
        return "";
    }
}
