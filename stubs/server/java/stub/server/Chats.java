// Stand-in backend: conversations and messages.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stub.server.StubServer.num;
import static stub.server.StubServer.str;

public class Chats {

    static void register(StubServer s) {
        s.apis.put("addChatMateService", p -> {
            JsonObject mate = mate(s, str(s.caller(p), "id"), p.get("he_id"));
            mate.addProperty("rent_id", p.get("rent_id"));
            return view(s, mate);
        });
        s.apis.put("getChatMateService", p -> {
            List<JsonObject> mates = new ArrayList<>();
            for (JsonObject mate : s.where("chatMates", "me_id", str(s.caller(p), "id"))) {
                mates.add(view(s, mate));
            }
            mates.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
            JsonArray out = new JsonArray();
            mates.forEach(out::add);
            return out;
        });
        s.apis.put("deleteChatMateService", p -> {
            s.where("chatMates", "me_id", str(s.caller(p), "id")).stream()
                    .filter(m -> str(m, "he_id").equals(p.get("he_id")))
                    .forEach(m -> s.table("chatMates").remove(str(m, "id")));
            return "";
        });
        s.apis.put("getChatListService", p -> {
            String me = str(s.caller(p), "id");
            JsonArray out = new JsonArray();
            messages(s, me, p.get("he_id")).forEach(out::add);
            JsonObject mate = mate(s, me, p.get("he_id"));
            mate.addProperty("read_count", from(s, p.get("he_id"), me));
            return out;
        });
        s.apis.put("sendChatService", p -> {
            String me = str(s.caller(p), "id"), he = p.get("to_id");
            if (s.table("users").get(he) == null || p.getOrDefault("content", "").isEmpty()) {
                throw new StubServer.Refused("消息未发送");
            }
            // both sides exist before the message, so only the new one counts as unread
            JsonObject mine = mate(s, me, he), his = mate(s, he, me);
            JsonObject chat = new JsonObject();
            chat.addProperty("from_id", me);
            chat.addProperty("to_id", he);
            chat.addProperty("content", p.get("content"));
            chat.addProperty("create_time", new Date().getTime());
            s.insert("chats", "c", chat);
            if (!str(mine, "rent_id").isEmpty()) {
                his.addProperty("rent_id", str(mine, "rent_id"));
            }
            return "";
        });
    }

    /** The (me, he) conversation, made when missing (again after a delete); messages before it count as read. */
    static JsonObject mate(StubServer s, String me, String he) {
        for (JsonObject m : s.where("chatMates", "me_id", me)) {
            if (str(m, "he_id").equals(he)) {
                return m;
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("me_id", me);
        m.addProperty("he_id", he);
        m.addProperty("read_count", from(s, he, me));
        m.addProperty("since", new Date().getTime());
        return s.insert("chatMates", "cm", m);
    }

    /** The messages between two users, oldest first. */
    static List<JsonObject> messages(StubServer s, String a, String b) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : s.table("chats").values()) {
            if (str(c, "from_id").equals(a) && str(c, "to_id").equals(b) || str(c, "from_id").equals(b) && str(c, "to_id").equals(a)) {
                out.add(c);
            }
        }
        return out;
    }

    static int from(StubServer s, String from, String to) {
        return (int) messages(s, from, to).stream().filter(c -> str(c, "from_id").equals(from)).count();
    }

    /** A conversation as its owner sees it: the other user, the rent, the last message and the unread count. */
    static JsonObject view(StubServer s, JsonObject mate) {
        JsonObject v = mate.deepCopy();
        String me = str(mate, "me_id"), he = str(mate, "he_id");
        List<JsonObject> messages = messages(s, me, he);
        JsonObject last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
        long time = last == null ? mate.get("since").getAsLong() : last.get("create_time").getAsLong();
        v.add("heUser", Users.view(s, s.table("users").get(he)));
        v.add("rent", Houses.rent(s, str(mate, "rent_id")));
        v.addProperty("lastMsg", last == null ? "" : str(last, "content"));
        v.addProperty("create_time", time);
        v.addProperty("create_time_name", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
        v.addProperty("new_msg", from(s, he, me) - num(mate, "read_count"));
        v.addProperty("msgCount", messages.size());
        return v;
    }
}
