// Stand-in backend: bookings, quotes, payment notices, order states and comments on stays.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stub.server.StubServer.dbl;
import static stub.server.StubServer.num;
import static stub.server.StubServer.str;

public class Orders {

    /** The stand-in's own signing key for Alipay order strings. */
    static final KeyPair key;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            key = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Guest fee and landlord commission, as shares of the house price; CNY per USD for Alipay. */
    static final double GUEST_FEE = 0.1, LANDLORD_FEE = 0.03, RATE = 6.9;
    static final String[] SERVICES = {"Airpord", "Car", "Food", "Gard"};

    static void register(StubServer s) {
        s.apis.put("appResetPrice", p -> quote(s, p.get("rent_id"), p.get("in_time"), p.get("out_time"),
                selections(p.get("service_airpord_select"), null), selections(p.get("service_car_select"), p.get("service_car_day")),
                selections(p.get("service_food_select"), p.get("service_food_day")),
                selections(p.get("service_gard_select"), p.get("service_gard_day"))));
        s.apis.put("addOrderService", p -> add(s, p));
        s.apis.put("getOrderDetailSerivce", p -> detail(s, mine(s, p)));
        s.apis.put("getOrderQuestService", p -> list(s, "user_id", p));
        s.apis.put("getOrderLandlordService", p -> list(s, "landlord_id", p));
        s.apis.put("ordersCancelService", p -> move(s, p, "user_id", 70, 10));
        s.apis.put("ordersReimburseService", p -> move(s, p, "user_id", 80, 20, 30));
        s.apis.put("ordersConfirmService", p -> move(s, p, "landlord_id", 30, 20));
        s.apis.put("ordersRefuseService", p -> move(s, p, "landlord_id", 80, 20));
        s.apis.put("signSerivce", p -> sign(s, p));
        s.pages.put("notifyOrder", p -> paid(s, p));
        s.apis.put("getOrderSerivce", p -> view(s, mine(s, p)));
        s.apis.put("sendCommentSerivce", p -> comment(s, p));
    }

    /** Chosen service ids with their day counts; the app's lists may start with a comma. */
    static List<String[]> selections(String ids, String days) {
        List<String> idList = Houses.codes(ids);
        List<String> dayList = Houses.codes(days);
        List<String[]> out = new ArrayList<>();
        for (int i = 0; i < idList.size(); i++) {
            out.add(new String[]{idList.get(i), i < dayList.size() ? dayList.get(i) : "1"});
        }
        return out;
    }

    /** The nights from in to out, not counting the day of leaving. */
    static List<String> nights(String in, String out) {
        List<String> days = new ArrayList<>();
        Date from = StubServer.day(in), to = StubServer.day(out);
        if (from == null || to == null) {
            return days;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        while (c.getTime().before(to)) {
            days.add(StubServer.dayText(c.getTime()));
            c.add(Calendar.DATE, 1);
        }
        return days;
    }

    /** Whether another live order holds the rent on that night. */
    static boolean booked(StubServer s, String rentId, String night) {
        for (JsonObject o : s.where("orders", "rent_id", rentId)) {
            if (live(o) && nights(str(o, "in_time"), str(o, "out_time")).contains(night)) {
                return true;
            }
        }
        return false;
    }

    /** An order that holds its nights: neither cancelled nor refunded. */
    static boolean live(JsonObject o) {
        return num(o, "status") != 70 && num(o, "status") != 80;
    }

    /** The night's price: the landlord's day price, else the common price; 0 when not rentable. */
    static int nightPrice(StubServer s, JsonObject rent, String night) {
        if (booked(s, str(rent, "id"), night)) {
            return 0;
        }
        JsonObject day = s.table("prices").get(str(rent, "id") + "|" + night);
        return day != null ? num(day, "price") : num(rent, "common_price");
    }

    /** The price of a stay with its services (PriceCollection), plus rentable and the shares. */
    static JsonObject quote(StubServer s, String rentId, String in, String out, List<String[]> airpord,
                            List<String[]> car, List<String[]> food, List<String[]> gard) {
        JsonObject rent = Houses.rent(s, rentId);
        List<String> nights = nights(in, out);
        int house = 0;
        boolean rentable = !nights.isEmpty();
        for (String night : nights) {
            int price = nightPrice(s, rent, night);
            rentable &= price > 0;
            house += price;
        }
        boolean longStay = nights.size() >= 28;
        if (longStay && dbl(rent, "month_discount") > 0) {
            house = (int) (house * dbl(rent, "month_discount"));
        }
        JsonObject q = new JsonObject();
        q.addProperty("house_price", house);
        int services = 0;
        List<List<String[]>> chosen = List.of(airpord, car, food, gard);
        for (int i = 0; i < SERVICES.length; i++) {
            int sum = 0;
            for (String[] pick : chosen.get(i)) {
                JsonObject item = s.table("service" + SERVICES[i]).get(pick[0]);
                int perDay = num(item, i == 1 ? "base_price" : "price");
                sum += i == 0 ? perDay : perDay * (int) StubServer.toDouble(pick[1]);
            }
            q.addProperty("service" + SERVICES[i] + "Price", sum);
            services += sum;
        }
        int fee = (int) Math.round(house * GUEST_FEE);
        double front = dbl(rent, longStay ? "front_money_long" : "front_money_short");
        int frontPrice = (int) Math.round(house * (front > 0 ? front : 1));
        q.addProperty("clear_price", num(rent, "clear_price"));
        q.addProperty("service_price", fee);
        q.addProperty("service_price_landlord", (int) Math.round(house * LANDLORD_FEE));
        q.addProperty("front_price", frontPrice);
        q.addProperty("front_service_price", frontPrice + fee);
        q.addProperty("all_price", house + fee + num(rent, "clear_price") + services);
        q.addProperty("dayCount", nights.size());
        q.addProperty("rentable", rentable);
        return q;
    }

    static String add(StubServer s, Map<String, String> p) {
        JsonObject guest = s.caller(p);
        JsonObject rent = Houses.rent(s, p.get("rent_id"));
        JsonObject house = s.table("houses").get(str(rent, "house_id"));
        JsonObject room = s.table("rooms").get(p.get("rent_id"));
        List<String[]> airpord = selections(p.get("serviceAirpord"), null);
        List<String[]> car = selections(p.get("serviceCar"), p.get("car_day_str"));
        List<String[]> food = selections(p.get("serviceFood"), p.get("food_day_str"));
        List<String[]> gard = selections(p.get("serviceGard"), p.get("gard_day_str"));
        JsonObject q = quote(s, p.get("rent_id"), p.get("in_time"), p.get("out_time"), airpord, car, food, gard);
        if (house == null || !q.get("rentable").getAsBoolean()) {
            throw new StubServer.Refused("所选日期不可预订");
        }
        if (num(q, "dayCount") < num(room != null ? room : house, "min_day_count")) {
            throw new StubServer.Refused("未达到最少入住天数");
        }
        JsonObject o = new JsonObject();
        StubServer.copy(q, o, "house_price", "clear_price", "service_price", "service_price_landlord", "all_price",
                "front_price", "serviceAirpordPrice", "serviceCarPrice", "serviceFoodPrice", "serviceGardPrice");
        o.addProperty("day_count", num(q, "dayCount"));
        for (String k : new String[]{"rent_id", "pre_person_name", "pre_person_card", "pre_person_phone",
                "pre_person_card_type", "live_person_name", "live_person_card_type", "live_person_card",
                "live_person_phone", "serviceAirpord", "flight_number_str", "arrive_date_str", "arrive_time_str",
                "serviceCar", "car_day_str", "serviceFood", "food_day_str", "serviceGard", "gard_day_str"}) {
            o.addProperty(k, p.getOrDefault(k, ""));
        }
        o.addProperty("in_time", StubServer.dayText(StubServer.day(p.get("in_time"))));
        o.addProperty("out_time", StubServer.dayText(StubServer.day(p.get("out_time"))));
        o.addProperty("user_id", str(guest, "id"));
        o.addProperty("landlord_id", str(house, "user_id"));
        o.addProperty("house_id", str(house, "id"));
        o.addProperty("status", 10);
        long now = new Date().getTime();
        o.addProperty("create_time", now);
        o.addProperty("create_time_name", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now)));
        s.insert("orders", "o", o);
        o.addProperty("num", new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + str(o, "id").substring(1));
        return str(o, "id");
    }

    /** The order, when the caller is its guest or its landlord. */
    static JsonObject mine(StubServer s, Map<String, String> p) {
        JsonObject user = s.caller(p);
        JsonObject o = s.table("orders").get(p.get("orders_id"));
        if (o == null || !(str(o, "user_id").equals(str(user, "id")) || str(o, "landlord_id").equals(str(user, "id")))) {
            throw new StubServer.Refused("订单不存在");
        }
        return advance(o);
    }

    /** A confirmed stay is checked in from its first day and finished from its last. */
    static JsonObject advance(JsonObject o) {
        String today = StubServer.dayText(new Date());
        int status = num(o, "status");
        if ((status == 30 || status == 40) && str(o, "out_time").compareTo(today) <= 0) {
            o.addProperty("status", 50);
        } else if (status == 30 && str(o, "in_time").compareTo(today) <= 0) {
            o.addProperty("status", 40);
        }
        return o;
    }

    /** An order with its guest, landlord and rent. */
    static JsonObject view(StubServer s, JsonObject o) {
        JsonObject v = o.deepCopy();
        v.add("user", Users.view(s, s.table("users").get(str(o, "user_id"))));
        v.add("landlord", Users.view(s, s.table("users").get(str(o, "landlord_id"))));
        v.add("rent", Houses.rent(s, str(o, "rent_id")));
        return v;
    }

    static JsonObject detail(StubServer s, JsonObject o) {
        JsonObject v = view(s, o);
        JsonObject d = new JsonObject();
        d.add("orders", v);
        d.add("rent", v.get("rent"));
        d.add("landlord", v.get("landlord"));
        d.add("quest", v.get("user"));
        d.addProperty("dayCount", num(o, "day_count"));
        d.addProperty("rate", RATE);
        for (String service : SERVICES) {
            d.addProperty("service" + service + "Price", num(o, "service" + service + "Price"));
            d.addProperty("hasService" + service, str(o, "service" + service).isEmpty() ? 0 : 1);
        }
        JsonArray persons = new JsonArray();
        String[] names = str(o, "live_person_name").split(",", -1);
        for (int i = 0; i < names.length && !names[i].isEmpty(); i++) {
            JsonObject person = new JsonObject();
            for (String k : new String[]{"live_person_name", "live_person_card_type", "live_person_card", "live_person_phone"}) {
                String[] values = str(o, k).split(",", -1);
                person.addProperty(k, i < values.length ? values[i] : "");
            }
            persons.add(person);
        }
        d.add("livePersonList", persons);
        return d;
    }

    /** The caller's orders as guest (user_id) or as landlord (landlord_id), newest first. */
    static JsonArray list(StubServer s, String side, Map<String, String> p) {
        JsonObject user = s.caller(p);
        JsonArray all = new JsonArray();
        List<JsonObject> rows = s.where("orders", side, str(user, "id"));
        for (int i = rows.size() - 1; i >= 0; i--) {
            all.add(view(s, advance(rows.get(i))));
        }
        return Houses.page(all, p.get("page"));
    }

    /** Moves the order to status when the caller is its party on that side and it is in one of from. */
    static String move(StubServer s, Map<String, String> p, String side, int status, int... from) {
        JsonObject o = mine(s, p);
        boolean allowed = false;
        for (int f : from) {
            allowed |= num(o, "status") == f;
        }
        if (!str(o, side).equals(p.get("user_id")) || !allowed) {
            throw new StubServer.Refused("当前订单不能进行此操作");
        }
        o.addProperty("status", status);
        return "";
    }

    static String sign(StubServer s, Map<String, String> p) throws Exception {
        s.caller(p);
        Signature rsa = Signature.getInstance("SHA1withRSA");
        rsa.initSign(key.getPrivate());
        rsa.update(p.getOrDefault("orderInfo", "").getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(rsa.sign());
    }

    /** Alipay's notice of a payment: the order with that number moves from 10 to 20. Every notice on a known
     *  order is answered "success", or Alipay sends it again. */
    static String paid(StubServer s, Map<String, String> p) {
        String state = p.getOrDefault("trade_status", "");
        for (JsonObject o : s.where("orders", "num", p.get("out_trade_no"))) {
            if (num(o, "status") == 10 && (state.equals("TRADE_SUCCESS") || state.equals("TRADE_FINISHED"))) {
                o.addProperty("status", 20);
            }
            return "success";
        }
        return "fail";
    }

    /** A guest's or landlord's comment on a finished stay; with both, the order is 60. */
    static String comment(StubServer s, Map<String, String> p) {
        JsonObject o = mine(s, p);
        String side = "landlord".equals(p.get("commnet_type")) ? "landlord" : "quest";
        if (!str(o, side.equals("quest") ? "user_id" : "landlord_id").equals(p.get("user_id"))
                || (num(o, "status") != 50 && num(o, "status") != 60) || o.has(side + "_comment")) {
            throw new StubServer.Refused("当前订单不能评价");
        }
        o.addProperty(side + "_comment", p.getOrDefault("content", ""));
        o.addProperty(side + "_comment_picture", p.getOrDefault("picture", ""));
        o.addProperty(side + "_comment_point", (int) StubServer.toDouble(p.get("point")));
        o.addProperty(side + "_comment_time", new Date().getTime());
        if (o.has("quest_comment") && o.has("landlord_comment")) {
            o.addProperty("status", 60);
        }
        return "";
    }
}
