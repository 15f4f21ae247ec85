// Stand-in for the app's backend: the data the server stand-in keeps and its rules.
package th.or.galrilix.royaljitarsa.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

/**
 * Stand-in for the app's backend: the data the server stand-in keeps and the rules on it
 * (who is whose friend, who may see a post, how an item looks to a viewer). Records are Gson
 * objects holding the keys the app reads; seed.json gives the first content. Image paths are kept
 * relative ("/img/..", "/files/..") and JitarsaServer turns them into URLs on its way out.
 */
public class State {

    static final String PENDING = "pending", FRIENDS = "friends";
    static final String ORGANISATION = "Royal Jitarsa", LOGO = "/img/logo.png", NO_AVATAR = "/img/avatar0.png";

    final Map<String, JsonObject> members = new LinkedHashMap<>();
    /** token_login -> member_id; a log-out drops the token. */
    final Map<String, String> tokens = new HashMap<>();
    /** otp_ref -> {phone, email, otp, expires, verified}. */
    final Map<String, JsonObject> otps = new LinkedHashMap<>();
    /** "from>to" -> PENDING or FRIENDS. */
    final Map<String, String> friendships = new HashMap<>();
    final Map<Integer, JsonObject> topics = new LinkedHashMap<>();
    /** topic id -> the members who liked it. */
    final Map<Integer, Set<String>> likes = new HashMap<>();
    final List<JsonObject> comments = new ArrayList<>(), favorites = new ArrayList<>(), shares = new ArrayList<>(),
            notifications = new ArrayList<>(), reports = new ArrayList<>(), verifications = new ArrayList<>(),
            joins = new ArrayList<>(), storage = new ArrayList<>();
    /** Master data read as it is: departments, provinces (with amphurs and districts), skills, reasons, impressions. */
    final JsonObject seed;
    private int seq = 1000;

    State(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            m.addProperty("password", md5(s(m, "password") + MyConfiguration.SALT));
            m.addProperty("full_name", s(m, "first_name") + " " + s(m, "last_name"));
            m.addProperty("display_name", s(m, "full_name"));
            m.addProperty("qrcode", "JITARSA-" + s(m, "member_id"));
            placeNames(m);
            members.put(s(m, "member_id"), m);
        }
        for (JsonElement e : seed.getAsJsonArray("friends")) {
            friendships.put(pair(e, 0) + ">" + pair(e, 1), FRIENDS);
        }
        for (JsonElement e : seed.getAsJsonArray("requests")) {
            friendships.put(pair(e, 0) + ">" + pair(e, 1), PENDING);
            notify(pair(e, 0), pair(e, 1), "friends", "คำขอเป็นเพื่อน", "ขอเป็นเพื่อนกับคุณ");
        }
        Calendar month = Calendar.getInstance();
        for (JsonElement e : seed.getAsJsonArray("projects")) {
            JsonObject p = e.getAsJsonObject();
            month.set(Calendar.DAY_OF_MONTH, p.get("day").getAsInt());
            p.addProperty("type_feed", "projects");
            p.addProperty("member_id", "");
            p.addProperty("permission", "1");
            p.addProperty("project_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(month.getTime()));
            p.addProperty("public_link", "/p/" + p.get("id").getAsInt());
            JsonArray detail = new JsonArray();
            for (JsonElement d : p.getAsJsonArray("detail")) {
                detail.add(block(d.getAsJsonObject()));
            }
            p.add("detail", detail);
            addTopic(p);
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            addPost(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("schedule_date", time(-c.get("ago_hours").getAsInt()));
            comments.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("favorites")) {
            JsonObject f = e.getAsJsonObject();
            favorites.add(favorite(f.get("id").getAsInt(), s(f, "member_id"), topics.get(f.get("news_id").getAsInt()), ""));
        }
        for (JsonElement e : seed.getAsJsonArray("joins")) {
            JsonObject j = e.getAsJsonObject(), p = topics.get(j.get("project_id").getAsInt());
            j.addProperty("date", time(-24 * j.get("ago_days").getAsInt()).substring(0, 10));
            j.addProperty("project_name", s(p, "title"));
            j.addProperty("place", s(p, "place"));
            j.remove("ago_days");
            joins.add(j);
        }
        for (JsonElement e : seed.getAsJsonArray("storage")) {
            storage.add(e.getAsJsonObject());
        }
    }

    private void addPost(JsonObject p) {
        p.addProperty("type_feed", "feeds");
        p.addProperty("category_id", 0);
        for (String k : new String[]{"place", "short_description", "public_link", "project_date"}) {
            p.addProperty(k, "");
        }
        p.add("detail", new JsonArray());
        addTopic(p);
    }

    /**
     * A post by this member for everyone, made now as from another device (the app has no screen
     * that posts); returns its id.
     */
    public synchronized int post(String memberId, String title) {
        JsonObject p = new JsonObject();
        JsonArray covers = new JsonArray();
        covers.add("/img/post1.png");
        p.addProperty("id", next());
        p.addProperty("member_id", memberId);
        p.addProperty("permission", "1");
        p.addProperty("ago_hours", 0);
        p.addProperty("title", title);
        p.add("cover", covers);
        p.add("liked_by", new JsonArray());
        addPost(p);
        return p.get("id").getAsInt();
    }

    private void addTopic(JsonObject t) {
        int id = t.get("id").getAsInt();
        t.addProperty("schedule_date", time(-t.get("ago_hours").getAsInt()));
        Set<String> likers = new LinkedHashSet<>();
        for (JsonElement who : t.getAsJsonArray("liked_by")) {
            likers.add(who.getAsString());
        }
        likes.put(id, likers);
        topics.put(id, t);
    }

    /** A detail block as the detail screens read it; type_id 1 text, 2 image, 3 youtube. */
    private static JsonObject block(JsonObject d) {
        String type = s(d, "type");
        JsonObject o = new JsonObject(), lg = new JsonObject(), image = new JsonObject();
        o.addProperty("type_id", "text".equals(type) ? 1 : "image".equals(type) ? 2 : 3);
        o.addProperty("type", type);
        lg.addProperty("source", s(d, "image"));
        image.add("lg", lg);
        o.add("image", image);
        o.addProperty("youtube", s(d, "youtube"));
        o.addProperty("discription", s(d, "discription"));
        return o;
    }

    // ----- rules ---------------------------------------------------------------------------------

    /** The relation of other seen from viewer: 1 none, 2 I asked, 3 they asked me, 4 friends; 0 for oneself. */
    public int relation(String viewer, String other) {
        if (viewer.equals(other)) {
            return 0;
        }
        String ab = friendships.get(viewer + ">" + other), ba = friendships.get(other + ">" + viewer);
        if (FRIENDS.equals(ab) || FRIENDS.equals(ba)) {
            return 4;
        }
        return ab != null ? 2 : ba != null ? 3 : 1;
    }

    /** Projects are public; a post by permission: "1" all, "2" its author and friends, "3" its author only. */
    boolean canSee(String viewer, JsonObject t) {
        String owner = s(t, "member_id"), permission = s(t, "permission");
        return !isPost(t) || owner.equals(viewer) || "1".equals(permission)
                || ("2".equals(permission) && relation(viewer, owner) == 4);
    }

    static boolean isPost(JsonObject t) {
        return "feeds".equals(s(t, "type_feed"));
    }

    /** A feed/project item as the app reads it, like_status true = viewer has not liked it yet. */
    JsonObject item(JsonObject t, String viewer) {
        int id = t.get("id").getAsInt();
        JsonObject author = members.get(s(t, "member_id")), o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", s(t, "title"));
        o.addProperty("type_feed", s(t, "type_feed"));
        o.addProperty("category_id", t.get("category_id").getAsInt());
        o.addProperty("member_id", s(t, "member_id"));
        o.addProperty("member_name", author != null ? s(author, "display_name") : ORGANISATION);
        o.addProperty("profile_image", author != null ? s(author, "profile_image") : LOGO);
        for (String k : new String[]{"schedule_date", "project_date", "place", "short_description", "public_link", "permission"}) {
            o.addProperty(k, s(t, k));
        }
        o.addProperty("like_count", String.valueOf(likes.get(id).size()));
        o.addProperty("like_status", !likes.get(id).contains(viewer));
        o.addProperty("comment_count", commentsOf(id).size());
        int shared = 0;
        for (JsonObject sh : shares) {
            shared += sh.get("topic_id").getAsInt() == id ? 1 : 0;
        }
        o.addProperty("share_count", shared);
        String province = author != null ? s(author, "province_name") : s(t, "province");
        JsonObject name = new JsonObject();
        name.addProperty("province_name", province.isEmpty() ? "ประเทศไทย" : province);
        JsonArray provinces = new JsonArray(), covers = new JsonArray();
        provinces.add(name);
        o.add("province", provinces);
        for (JsonElement c : t.getAsJsonArray("cover")) {
            JsonObject sm = new JsonObject(), lg = new JsonObject(), cover = new JsonObject();
            sm.addProperty("source", c.getAsString());
            lg.addProperty("source", c.getAsString());
            cover.add("sm", sm);
            cover.add("lg", lg);
            covers.add(cover);
        }
        o.add("image_cover", covers);
        o.add("detail", t.get("detail"));
        return o;
    }

    /** A member in a friend list or search, with the relation seen from viewer. */
    JsonObject summary(JsonObject m, String viewer) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"member_id", "email", "phone_number", "full_name", "display_name", "profile_image"}) {
            o.addProperty(k, s(m, k));
        }
        o.addProperty("status", relation(viewer, s(m, "member_id")));
        return o;
    }

    /** The profile as GetProfileAPI reads it: the member without password and device data. */
    JsonObject profile(JsonObject m) {
        JsonObject o = m.deepCopy();
        for (String k : new String[]{"password", "device_udid", "device_token", "device_notification", "device_type", "device_language"}) {
            o.remove(k);
        }
        return o;
    }

    List<JsonObject> commentsOf(int topicId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : comments) {
            if (c.get("topic_id").getAsInt() == topicId) {
                out.add(c);
            }
        }
        return out;
    }

    JsonObject favorite(int id, String memberId, JsonObject t, String date) {
        JsonObject f = new JsonObject(), author = members.get(s(t, "member_id"));
        f.addProperty("id", String.valueOf(id));
        f.addProperty("member_id", memberId);
        f.addProperty("news_id", String.valueOf(t.get("id").getAsInt()));
        f.addProperty("news_title", s(t, "title"));
        f.addProperty("news_creator", author != null ? s(author, "display_name") : ORGANISATION);
        f.addProperty("news_create_datetime", date.isEmpty() ? s(t, "schedule_date") : date);
        return f;
    }

    void notify(String from, String to, String type, String title, String text) {
        JsonObject sender = members.get(from), n = new JsonObject();
        n.addProperty("id", String.valueOf(next()));
        n.addProperty("sender_id", from);
        n.addProperty("sender_name", s(sender, "display_name"));
        n.addProperty("reciver_id", to);
        n.addProperty("type", type);
        n.addProperty("titile", title);
        n.addProperty("description", s(sender, "display_name") + " " + text);
        n.addProperty("read_status", "0");
        n.addProperty("thumb", s(sender, "profile_image"));
        n.addProperty("create_datetime", time(0));
        notifications.add(n);
    }

    /** Fills province_name, amphoe_name and district_name from the ids, as the master data names them. */
    void placeNames(JsonObject m) {
        m.addProperty("province_name", "");
        m.addProperty("amphoe_name", "");
        m.addProperty("district_name", "");
        for (JsonElement p : seed.getAsJsonArray("provinces")) {
            if (!s(p.getAsJsonObject(), "id").equals(s(m, "province_id"))) {
                continue;
            }
            m.addProperty("province_name", s(p.getAsJsonObject(), "name_th"));
            for (JsonElement a : p.getAsJsonObject().getAsJsonArray("amphurs")) {
                if (s(a.getAsJsonObject(), "id").equals(s(m, "amphoe_id"))) {
                    m.addProperty("amphoe_name", s(a.getAsJsonObject(), "name_th"));
                    for (JsonElement d : a.getAsJsonObject().getAsJsonArray("districts")) {
                        if (s(d.getAsJsonObject(), "id").equals(s(m, "district_id"))) {
                            m.addProperty("district_name", s(d.getAsJsonObject(), "name_th"));
                        }
                    }
                }
            }
        }
    }

    /** A member by email, or by phone in 66- or 0-form. */
    JsonObject memberByLogin(String login) {
        String phone = phone66(login);
        for (JsonObject m : members.values()) {
            if (s(m, "email").equalsIgnoreCase(login.trim()) || (!phone.isEmpty() && s(m, "phone_number").equals(phone))) {
                return m;
            }
        }
        return null;
    }

    JsonArray skillNames(JsonObject m) {
        JsonArray out = new JsonArray();
        for (String id : s(m, "volunteer_skills").split(",")) {
            for (JsonElement k : seed.getAsJsonArray("skills")) {
                if (s(k.getAsJsonObject(), "id").equals(id.trim())) {
                    out.add(s(k.getAsJsonObject(), "desc"));
                }
            }
        }
        return out;
    }

    /** The last OTP code generated for a phone (66- or 0-form), or null. */
    public synchronized String lastOtp(String phone) {
        String otp = null;
        for (JsonObject o : otps.values()) {
            otp = s(o, "phone").equals(phone66(phone)) ? s(o, "otp") : otp;
        }
        return otp;
    }

    /** The member with this id as the app reads its profile, or null. */
    public synchronized JsonObject member(String id) {
        JsonObject m = members.get(id);
        return m == null ? null : profile(m);
    }

    public synchronized int likeCount(int topicId) {
        Set<String> likers = likes.get(topicId);
        return likers == null ? 0 : likers.size();
    }

    /** The stored reports of topics and comments. */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    /** A copy of the topic with this id as stored (its permission, say), or null once deleted. */
    public synchronized JsonObject topic(int id) {
        JsonObject t = topics.get(id);
        return t == null ? null : t.deepCopy();
    }

    /** The news ids a member has saved. */
    public synchronized List<String> favoriteNewsIds(String memberId) {
        List<String> out = new ArrayList<>();
        for (JsonObject f : favorites) {
            if (s(f, "member_id").equals(memberId)) {
                out.add(s(f, "news_id"));
            }
        }
        return out;
    }

    /** The texts of a topic's comments, oldest first. */
    public synchronized List<String> commentTexts(int topicId) {
        List<String> out = new ArrayList<>();
        for (JsonObject c : commentsOf(topicId)) {
            out.add(s(c, "description"));
        }
        return out;
    }

    /** The stored shares, as {member_id, topic_id, time}. */
    public synchronized List<JsonObject> shares() {
        return new ArrayList<>(shares);
    }

    int next() {
        return ++seq;
    }

    // ----- small helpers -------------------------------------------------------------------------

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String pair(JsonElement e, int i) {
        return e.getAsJsonArray().get(i).getAsString();
    }

    /** A phone in the app's 66-form ("0812345678" -> "66812345678"); "" when it is no phone. */
    static String phone66(String value) {
        String digits = value.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{9,12}")) {
            return "";
        }
        return digits.startsWith("0") ? "66" + digits.substring(1) : digits;
    }

    /** Now plus the given hours, as yyyy-MM-dd HH:mm:ss. */
    static String time(int hours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + hours * 3600_000L));
    }

    /** Lowercase hex MD5, as the app hashes MD5(password + SALT). */
    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
