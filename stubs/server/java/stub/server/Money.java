// Stand-in backend: landlords' balance, payout accounts and withdrawals.
package stub.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static stub.server.StubServer.dbl;
import static stub.server.StubServer.num;
import static stub.server.StubServer.str;

public class Money {

    static void register(StubServer s) {
        s.apis.put("landlordMoneyService", p -> summary(s, str(s.caller(p), "id")));
        s.apis.put("addLandlordMoneyService", p -> {
            JsonObject account = new JsonObject();
            account.addProperty("user_id", str(s.caller(p), "id"));
            for (String k : new String[]{"type", "account_type"}) {
                account.addProperty(k, (int) StubServer.toDouble(p.get(k)));
            }
            for (String k : new String[]{"number", "true_name", "bank"}) {
                account.addProperty(k, p.getOrDefault(k, ""));
            }
            s.insert("userMoney", "um", account);
            return "";
        });
        s.apis.put("UserMoneyDeleteService", p -> {
            s.table("userMoney").remove(account(s, p).get("id").getAsString());
            return "";
        });
        s.apis.put("getMoneyService", p -> withdraw(s, p));
    }

    /** The caller's payout account named by user_money_id. */
    static JsonObject account(StubServer s, Map<String, String> p) {
        JsonObject account = s.table("userMoney").get(p.get("user_money_id"));
        if (account == null || !str(account, "user_id").equals(str(s.caller(p), "id"))) {
            throw new StubServer.Refused("账户不存在");
        }
        return account;
    }

    /** What the landlord earned on paid stays, less the service commission and what was withdrawn. */
    static double balance(StubServer s, String landlord) {
        double sum = 0;
        for (JsonObject o : s.where("orders", "landlord_id", landlord)) {
            int status = num(o, "status");
            if (status >= 30 && status <= 60) {
                sum += num(o, "front_price") - num(o, "service_price_landlord");
            }
        }
        for (JsonObject r : s.where("userMoneyRecord", "user_id", landlord)) {
            if (num(r, "state") != 2) {
                sum -= dbl(r, "count");
            }
        }
        return sum;
    }

    static JsonObject summary(StubServer s, String landlord) {
        JsonObject m = new JsonObject();
        m.addProperty("now_money", (int) balance(s, landlord));
        m.add("userMoneyList", Services.owned(s, "userMoney", landlord));
        m.add("userMoneyRecordList", Services.owned(s, "userMoneyRecord", landlord));
        return m;
    }

    static String withdraw(StubServer s, Map<String, String> p) {
        JsonObject account = account(s, p);
        double count = StubServer.toDouble(p.get("count"));
        if (count <= 0 || count > balance(s, str(account, "user_id"))) {
            throw new StubServer.Refused("提现金额超出余额");
        }
        JsonObject record = new JsonObject();
        record.addProperty("user_id", str(account, "user_id"));
        record.addProperty("user_money_id", str(account, "id"));
        record.addProperty("type", num(account, "type"));
        record.addProperty("count", count);
        record.addProperty("state", 0);
        record.addProperty("time_name", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        s.insert("userMoneyRecord", "mr", record);
        return "";
    }
}
