// Stand-in for the app's backend, which can't be had here.
package th.or.galrilix.royaljitarsa.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import th.or.galrilix.royaljitarsa.utils.MyConfiguration;

import static th.or.galrilix.royaljitarsa.server.State.isPost;
import static th.or.galrilix.royaljitarsa.server.State.phone66;
import static th.or.galrilix.royaljitarsa.server.State.s;
import static th.or.galrilix.royaljitarsa.utils.MyConfiguration.*;

/**
 * Stand-in for the app's backend, which can't be had here: a small working server on the JDK's
 * HttpServer at 127.0.0.1 on MyConfiguration.PORT. It answers every URL the app builds from
 * MyConfiguration and RetInterface, computing each reply from the request and its State (seeded
 * from seed.json beside it). Every call gets HTTP 200 with a JSON "status": 200 on success,
 * another code with "message" and "status_detail" otherwise. Bodies may be multipart, JSON or
 * urlencoded; amphur and district lists are a GET with the id appended. There is no SMS: an OTP
 * is printed to the log and read by tests with {@link #lastOtp(String)}.
 * Run alone: {@code mvn -B -q -o test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=th.or.galrilix.royaljitarsa.server.JitarsaServer}.
 */
public class JitarsaServer {

    /** Where seed.json and img/ are read from; the project root is the working directory. */
    static final String DIR = System.getProperty("jitarsa.server.dir", "stubs/server/th/or/galrilix/royaljitarsa/server");

    private final int port;
    private final State state;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final File uploads;
    private HttpServer http;
    private String base;

    private interface Handler {
        JsonObject handle(Req r) throws Fail;
    }

    private static class Route {
        final List<String> auth;
        final Handler handler;

        Route(String[] auth, Handler handler) {
            this.auth = Arrays.asList(auth);
            this.handler = handler;
        }
    }

    /** A refusal: answered as {status: code, message}. */
    private static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public JitarsaServer() throws IOException {
        this(Integer.parseInt(MyConfiguration.PORT));
    }

    public JitarsaServer(int port) throws IOException {
        this.port = port;
        try (InputStream in = Files.newInputStream(new File(DIR, "seed.json").toPath())) {
            // All state lives in memory, built afresh from seed.json on each construction, so
            // members, tokens, posts and OTPs made at run time are gone once the process ends.
            state = new State(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        // Each server writes uploads to a fresh temporary folder, so a new server serves none of
        // an earlier run's files.
        uploads = Files.createTempDirectory("jitarsa-uploads").toFile();
        routes();
    }

    public void start() throws IOException {
        // Bound to the loopback address only, so it can be reached only from this machine.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        log("listening on " + base);
    }

    public void stop() {
        http.stop(0);
    }

    public State state() {
        return state;
    }

    /** The last OTP sent to this phone (66- or 0-form), or null. */
    public String lastOtp(String phone) {
        return state.lastOtp(phone);
    }

    public static void main(String[] args) throws Exception {
        JitarsaServer server = args.length > 0 ? new JitarsaServer(Integer.parseInt(args[0])) : new JitarsaServer();
        server.start();
        log("seed members: somchai@example.com / somchai1234 (verified volunteer), somying@example.com / somying1234,"
                + " prasert@example.com / prasert1234, malee@example.com / malee1234; the app sends MD5(password + SALT)");
        Thread.currentThread().join();
    }

    // ----- routes --------------------------------------------------------------------------------

    private void on(String path, String[] auth, Handler handler) {
        routes.put(path, new Route(auth, handler));
    }

    private void routes() {
        String mr = MEMBER_READ + VERSION, mw = MEMBER_WRITE + VERSION, sr = SOCIAL_READ + VERSION, sw = SOCIAL_WRITE + VERSION;
        String v0 = DOMAIN_V0.substring(DOMAIN.length());
        String[] app = {AUTHORIZE}, retrofit = {MEMBER_AUTHORIZE}, both = {AUTHORIZE, MEMBER_AUTHORIZE}, none = {};
        JsonObject seed = state.seed;
        // member read
        on(mr + URL_GET_DEPARTMENT, app, r -> data(page(seed.getAsJsonArray("departments"), r)));
        on(mr + URL_PROVINCE, app, r -> data(places(seed.getAsJsonArray("provinces"))));
        on(mr + URL_AMPHUR, app, r -> data(places(children(seed.getAsJsonArray("provinces"), "amphurs", r.id("province_id")))));
        on(mr + URL_DISTRICT, app, r -> data(places(children(amphurs(), "districts", r.id("district_id", "amphur_id")))));
        on(mr + URL_VALIDATE_DUPLICATE_EMAIL, app, this::validateDuplicate);
        on(mr + URL_OTP_REGISTER, app, r -> sendOtp(phone66(r.get("phone_number", "mobile_phone", "phone", "mobile")), r.get("email")));
        on(mr + URL_VERIFY_OTP, app, this::verifyOtp);
        on(mr + URL_GET_OTP, none, r -> sendOtp(s(other(r.get("userID")), "phone_number"), s(other(r.get("userID")), "email")));
        on(mr + URL_LOGIN, app, this::login);
        on(mr + URL_REQUSET_VERIFY, app, r -> checkCard(r, ""));
        on(mr + "/member/dopa/card", retrofit, r -> checkCard(r, null));
        on(mr + URL_GET_PROFILE, app, this::profile);
        on(mr + URL_GET_FRIEND_PROFILE, app, this::friendProfile);
        on(mr + URL_SKILL, app, r -> forMember(r, seed.getAsJsonArray("skills")));
        on(mr + URL_ABILITY, app, r -> data(state.skillNames(me(r))));
        on(mr + URL_FRIEND_ABILITY, app, r -> forMember(r, state.skillNames(other(r.get("friend_id")))));
        on(mr + URL_EDIT_SKILL, app, this::editSkill);
        on(mr + URL_FAVORITE, app, this::favorites);
        on(mr + URL_FRIEND, app, r -> friends(s(me(r), "member_id"), s(me(r), "member_id"), r.get("status")));
        on(mr + URL_FRIEND_BY_MEMBER, app, r -> friends(s(me(r), "member_id"), s(other(r.get("friend_id")), "member_id"),
                r.get("status").isEmpty() ? "4" : r.get("status")));
        on(mr + "/member/friend/search_friend", retrofit, this::searchFriend);
        on(mr + URL_JOIN, app, r -> data(joins(s(me(r), "member_id"))));
        on(mr + URL_FRIEND_JOIN, app, r -> forMember(r, joins(s(other(r.get("friend_id")), "member_id"))));
        on(mr + URL_MY_STORAGE, app, this::storage);
        on(mr + URL_NOTIFICATION, app, this::notifications);
        on(mr + URL_NOTIFICATION_COUNT, app, this::notificationCount);
        // member write
        on(mw + URL_REGISTER, app, this::register);
        on(mw + URL_LOGIN_FACEBOOK, app, r -> {
            throw new Fail(401, "ไม่สามารถยืนยันบัญชี Facebook ได้ กรุณาเข้าสู่ระบบด้วยอีเมล");
        });
        on(mw + URL_LOGOUT, app, r -> {
            me(r);
            state.tokens.remove(r.get("token"));
            return ok("ออกจากระบบแล้ว");
        });
        on(mw + URL_FORGET_PASSWORD, app, this::forgetPassword);
        on(mw + URL_VERIFY_JITARSA, both, this::requestVerify);
        on(mw + URL_UPDATE_PROFILE, app, this::updateProfile);
        on(mw + URL_PROFILE_IMAGE, app, this::profileImage);
        on(mw + URL_ADD_FAVORITE, app, this::addFavorite);
        on(mw + URL_DELETE_FAVORITE, app, this::deleteFavorite);
        on(mw + URL_ADD_FRIEND, both, r -> addFriend(s(me(r), "member_id"), r.get("friend_id")));
        on(mw + URL_ACCEPT_FRIEND, both, this::acceptFriend);
        // social read
        on(sr + URL_FEED, app, r -> feed(r, s(me(r), "member_id"), "all"));
        on(sr + URL_FRIEND_FEED, app, r -> feed(r, s(me(r), "member_id"), "friends"));
        on(sr + URL_PROFILE_FEED, app, r -> feed(r, s(me(r), "member_id"), s(other(r.get("profile_id")), "member_id")));
        on(sr + URL_COMMENT, app, this::comments);
        on(sr + URL_INCORRECT_COMMENT, app, this::reportComment);
        // social write
        on(sw + URL_LIKE_POST, app, this::like);
        on(sw + URL_SHARE, app, this::share);
        on(sw + URL_TOPIC_DELETE, app, this::deleteTopic);
        on(sw + URL_UPDATE_PERMISSION, app, this::permission);
        on(sw + URL_COMMENT_CREATE, app, this::addComment);
        on(sw + URL_COMMENT_DELETE, app, this::deleteComment);
        on(sw + URL_USER_REPORT_TOPIC, app, r -> forMember(r, seed.getAsJsonArray("topic_reasons")));
        on(sw + URL_USER_REPORT_COMMENT, app, r -> forMember(r, seed.getAsJsonArray("comment_reasons")));
        on(sw + URL_INCORRECT, app, r -> forMember(r, seed.getAsJsonArray("incorrect_reasons")));
        on(sw + URL_POST_REPORT, app, this::reportTopic);
        // the first JSON calls: no token, the member is userID
        on(URL_GET_ALBUM, none, r -> data(images(s(other(r.get("userID")), "member_id"), r)));
        on(URL_GET_FRIEND, none, r -> friends(r.get("userID"), s(other(r.get("userID")), "member_id"), "4"));
        on(URL_GET_FRIEND_REQUEST, none, r -> friends(r.get("userID"), s(other(r.get("userID")), "member_id"), "3"));
        on(URL_REQUEST_FRIEND, none, r -> addFriend(s(other(r.get("userID")), "member_id"), r.get("friend_id")));
        on(URL_LIST_POST_ALL, none, r -> feed(r, s(other(r.get("userID")), "member_id"), "all"));
        on(URL_LIST_POST_USER, none, r -> feed(r, r.get("userID"), s(other(r.get("userID")), "member_id")));
        // DOMAIN_V0: public
        on(v0 + URL_PROJECT, none, this::projects);
        on(v0 + URL_PROJECT_DETAIL, none, this::projectDetail);
        on(v0 + URL_IMAGE_IMPRESSION, none, r -> {
            JsonObject o = ok("สำเร็จ");
            o.add("impression_gallery", seed.getAsJsonArray("impressions"));
            return o;
        });
    }

    // ----- accounts --------------------------------------------------------------------------------

    /** The calling member, checked by member_id + token. */
    private JsonObject me(Req r) throws Fail {
        String id = r.get("member_id");
        JsonObject m = state.members.get(id);
        if (m == null || !id.equals(state.tokens.get(r.get("token")))) {
            throw new Fail(401, "เซสชันหมดอายุ กรุณาเข้าสู่ระบบใหม่");
        }
        return m;
    }

    private JsonObject other(String id) throws Fail {
        JsonObject m = state.members.get(id);
        if (m == null) {
            throw new Fail(404, "ไม่พบสมาชิก");
        }
        return m;
    }

    private JsonObject validateDuplicate(Req r) throws Fail {
        String email = r.get("email"), phone = phone66(r.get("mobile_phone", "phone_number", "phone", "mobile"));
        if (email.isEmpty() || phone.isEmpty()) {
            throw new Fail(400, "กรุณากรอกอีเมลและเบอร์โทรศัพท์");
        }
        duplicate(email, phone, "", null);
        return ok("อีเมลและเบอร์โทรศัพท์นี้ใช้ลงทะเบียนได้");
    }

    /** Refuses an email, phone or identity card that another member than self already has. */
    private void duplicate(String email, String phone, String card, JsonObject self) throws Fail {
        for (JsonObject m : state.members.values()) {
            if (m == self) {
                continue;
            }
            if (!email.isEmpty() && s(m, "email").equalsIgnoreCase(email)) {
                throw new Fail(409, "อีเมลนี้ถูกใช้ลงทะเบียนแล้ว");
            }
            if (!phone.isEmpty() && s(m, "phone_number").equals(phone)) {
                throw new Fail(409, "เบอร์โทรศัพท์นี้ถูกใช้ลงทะเบียนแล้ว");
            }
            if (!card.isEmpty() && s(m, "identity_card").equals(card)) {
                throw new Fail(409, "บัตรประชาชนนี้ถูกใช้ลงทะเบียนแล้ว");
            }
        }
    }

    private JsonObject sendOtp(String phone, String email) throws Fail {
        if (phone.isEmpty()) {
            throw new Fail(400, "เบอร์โทรศัพท์ไม่ถูกต้อง");
        }
        String ref = "", otp = String.format("%06d", random.nextInt(1000000));
        for (int i = 0; i < 6; i++) {
            ref += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32));
        }
        JsonObject o = new JsonObject();
        o.addProperty("phone", phone);
        o.addProperty("email", email);
        o.addProperty("otp", otp);
        o.addProperty("expires", System.currentTimeMillis() + 5 * 60_000L);
        o.addProperty("verified", false);
        state.otps.put(ref, o);
        log("OTP for " + phone + ": " + otp + " (ref " + ref + ")");
        JsonObject d = new JsonObject();
        d.addProperty("otp_ref", ref);
        return ok("ส่งรหัส OTP ไปที่ 0" + phone.substring(2) + " แล้ว (รหัสอ้างอิง " + ref + ")", "data", d);
    }

    private JsonObject verifyOtp(Req r) throws Fail {
        JsonObject o = state.otps.get(r.get("otp_ref"));
        if (o == null || o.get("expires").getAsLong() < System.currentTimeMillis()) {
            throw new Fail(410, "รหัส OTP หมดอายุ กรุณากดส่งรหัสใหม่");
        }
        if (!s(o, "otp").equals(r.get("otp").trim())) {
            throw new Fail(400, "รหัส OTP ไม่ถูกต้อง");
        }
        o.addProperty("verified", true);
        return ok("ยืนยันรหัส OTP เรียบร้อย");
    }

    private JsonObject register(Req r) throws Fail {
        String email = r.get("email").trim(), phone = phone66(r.get("phone_number", "mobile_phone", "phone", "mobile"));
        String password = r.get("password"), card = r.get("identity_card");
        if (email.isEmpty() || phone.isEmpty() || password.isEmpty()) {
            throw new Fail(400, "กรุณากรอกอีเมล เบอร์โทรศัพท์ และรหัสผ่าน");
        }
        if (!r.get("confirm_password").isEmpty() && !password.equals(r.get("confirm_password"))) {
            throw new Fail(400, "รหัสผ่านและยืนยันรหัสผ่านไม่ตรงกัน");
        }
        boolean verified = false;
        for (JsonObject o : state.otps.values()) {
            verified |= s(o, "phone").equals(phone) && o.get("verified").getAsBoolean();
        }
        if (!verified) {
            throw new Fail(403, "กรุณายืนยันรหัส OTP ก่อนลงทะเบียน");
        }
        duplicate(email, phone, card, null);
        state.otps.values().removeIf(o -> s(o, "phone").equals(phone));
        JsonObject m = new JsonObject();
        String id = String.valueOf(state.members.size() + 1);
        m.addProperty("member_id", id);
        m.addProperty("email", email);
        m.addProperty("password", password);
        m.addProperty("phone_number", phone);
        m.addProperty("identity_card", card);
        m.addProperty("laser_code", r.get("laser_code"));
        m.addProperty("first_name", r.get("first_name", "firstname"));
        m.addProperty("last_name", r.get("last_name", "lastname"));
        m.addProperty("full_name", (s(m, "first_name") + " " + s(m, "last_name")).trim());
        m.addProperty("display_name", s(m, "full_name"));
        m.addProperty("birthday", r.get("birthday", "birthdate"));
        m.addProperty("volunteer_register", State.time(0).substring(0, 10));
        m.addProperty("organization_id", r.get("organization_id", "department_id"));
        for (String k : new String[]{"province_id", "amphoe_id", "district_id", "volunteer_skills"}) {
            m.addProperty(k, "");
        }
        state.placeNames(m);
        m.addProperty("profile_image", State.NO_AVATAR);
        m.addProperty("ranking", "0");
        m.addProperty("is_volunteer", "1");
        m.addProperty("qrcode", "JITARSA-" + id);
        state.members.put(id, m);
        JsonObject d = new JsonObject();
        d.addProperty("member_id", id);
        return ok("ลงทะเบียนเรียบร้อยแล้ว", "data", d);
    }

    private JsonObject login(Req r) throws Fail {
        JsonObject m = state.memberByLogin(r.get("email"));
        if (m == null || !s(m, "password").equalsIgnoreCase(r.get("password"))) {
            throw new Fail(401, "อีเมลหรือรหัสผ่านไม่ถูกต้อง");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        state.tokens.put(token, s(m, "member_id"));
        device(m, r);
        JsonObject d = new JsonObject();
        for (String k : new String[]{"member_id", "email", "is_volunteer", "full_name", "display_name", "profile_image"}) {
            d.addProperty(k, s(m, k));
        }
        d.addProperty("token_login", token);
        return ok("เข้าสู่ระบบเรียบร้อย", "data", d);
    }

    private void device(JsonObject m, Req r) {
        for (String k : new String[]{"device_udid", "device_token", "device_notification", "device_type", "device_language"}) {
            if (!r.get(k).isEmpty()) {
                m.addProperty(k, r.get(k));
            }
        }
    }

    private JsonObject forgetPassword(Req r) throws Fail {
        JsonObject m = state.memberByLogin(r.get("email", "phone_number", "mobile_phone"));
        if (m == null) {
            throw new Fail(404, "ไม่พบบัญชีที่ใช้อีเมลหรือเบอร์โทรศัพท์นี้");
        }
        log("password reset sent to " + s(m, "email"));
        return ok("ส่งวิธีตั้งรหัสผ่านใหม่ไปที่ " + s(m, "email") + " แล้ว");
    }

    /**
     * The identity-card check: 13 digits with the Thai check digit and a laser code of two letters
     * and ten digits. A card another member than self has is refused (self null: not asked).
     */
    private JsonObject checkCard(Req r, String self) throws Fail {
        String card = r.get("identity_card", "pid").replaceAll("[\\s-]", "");
        String laser = r.get("laser_code", "laser").replaceAll("[\\s-]", "");
        int sum = 0;
        // Only the 13-digit form, its check digit and the laser code's shape are tested; no card
        // registry is asked, so any well-formed number with a matching check digit passes,
        // whatever name or birthday comes with it.
        for (int i = 0; card.matches("\\d{13}") && i < 12; i++) {
            sum += (card.charAt(i) - '0') * (13 - i);
        }
        if (!card.matches("\\d{13}") || (11 - sum % 11) % 10 != card.charAt(12) - '0') {
            throw new Fail(400, "เลขบัตรประชาชนไม่ถูกต้อง");
        }
        if (!laser.matches("[A-Za-z]{2}\\d{10}")) {
            throw new Fail(400, "เลขหลังบัตร (Laser code) ไม่ถูกต้อง");
        }
        if (self != null) {
            duplicate("", "", card, state.members.get(self));
        }
        JsonObject d = new JsonObject();
        d.addProperty("identity_card", card);
        d.addProperty("valid", true);
        return ok("ข้อมูลบัตรประชาชนถูกต้อง", "data", d);
    }

    private JsonObject requestVerify(Req r) throws Fail {
        JsonObject m = me(r);
        checkCard(r, s(m, "member_id"));
        JsonObject v = new JsonObject();
        for (String k : new String[]{"member_id", "identity_card", "laser_code", "first_name", "last_name", "birthday", "mobile", "email"}) {
            v.addProperty(k, r.get(k));
            if (!r.get(k).isEmpty() && Arrays.asList("identity_card", "laser_code", "first_name", "last_name", "birthday").contains(k)) {
                m.addProperty(k, r.get(k));
            }
        }
        state.verifications.add(v);
        // Verification is granted at once: the request is only stored in verifications, and
        // is_volunteer becomes 2 with no review step in between.
        m.addProperty("is_volunteer", "2");
        return ok("ยืนยันตัวตนจิตอาสาเรียบร้อยแล้ว");
    }

    // ----- profile and master data ---------------------------------------------------------------

    private JsonObject profile(Req r) throws Fail {
        JsonObject m = me(r);
        device(m, r);
        return data(state.profile(m));
    }

    private JsonObject friendProfile(Req r) throws Fail {
        JsonObject viewer = me(r), m = state.profile(other(r.get("friend_id")));
        m.remove("identity_card");
        m.remove("laser_code");
        m.addProperty("relation_status", state.relation(s(viewer, "member_id"), s(m, "member_id")));
        return data(m);
    }

    private JsonObject updateProfile(Req r) throws Fail {
        JsonObject m = me(r);
        String email = r.get("email").trim(), phone = phone66(r.get("phone_number"));
        if (!r.get("phone_number").isEmpty() && phone.isEmpty()) {
            throw new Fail(400, "เบอร์โทรศัพท์ไม่ถูกต้อง");
        }
        duplicate(email, phone, "", m);
        // The app names an amphoe "district" and a tambon "sub_district"; the profile says amphoe_id and district_id.
        boolean appNames = r.has("sub_district_id");
        String[][] fields = {{"email", "email"}, {"phone_number", "phone_number"}, {"full_name", "full_name"},
                {"display_name", "display_name"}, {"birthday", "birthday"}, {"identity_card", "identity_card"},
                {"laser_code", "laser_code"}, {"province_id", "province_id"},
                {"amphoe_id", appNames ? "district_id" : "amphoe_id"}, {"district_id", appNames ? "sub_district_id" : "district_id"},
                {"organization_id", r.has("organization_id") ? "organization_id" : "organization"}};
        for (String[] f : fields) {
            if (!r.get(f[1]).isEmpty()) {
                m.addProperty(f[0], f[0].equals("phone_number") ? phone : r.get(f[1]).trim());
            }
        }
        state.placeNames(m);
        return ok("บันทึกข้อมูลเรียบร้อยแล้ว");
    }

    private JsonObject profileImage(Req r) throws Fail {
        JsonObject m = me(r);
        if (r.file == null || r.file.length == 0) {
            throw new Fail(400, "กรุณาเลือกรูปภาพ");
        }
        String ext = r.fileName.replaceAll(".*\\.", "").toLowerCase().replaceAll("[^a-z0-9]", "");
        String name = "u" + s(m, "member_id") + "_" + state.next() + "." + (ext.isEmpty() ? "jpg" : ext);
        try {
            Files.write(new File(uploads, name).toPath(), r.file);
        } catch (IOException e) {
            throw new Fail(500, "บันทึกรูปภาพไม่สำเร็จ");
        }
        m.addProperty("profile_image", "/files/" + name);
        JsonObject d = new JsonObject();
        d.addProperty("profile_image", "/files/" + name);
        return ok("เปลี่ยนรูปโปรไฟล์เรียบร้อยแล้ว", "data", d);
    }

    /** {id, name_th} of each place, without the nested lists. */
    private static JsonArray places(JsonArray list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s(e.getAsJsonObject(), "id"));
            o.addProperty("name_th", s(e.getAsJsonObject(), "name_th"));
            out.add(o);
        }
        return out;
    }

    private static JsonArray children(JsonArray list, String key, String id) {
        for (JsonElement e : list) {
            if (s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject().getAsJsonArray(key);
            }
        }
        return new JsonArray();
    }

    private JsonArray amphurs() {
        JsonArray all = new JsonArray();
        for (JsonElement p : state.seed.getAsJsonArray("provinces")) {
            all.addAll(p.getAsJsonObject().getAsJsonArray("amphurs"));
        }
        return all;
    }

    private JsonObject editSkill(Req r) throws Fail {
        JsonObject m = me(r);
        List<String> kept = new ArrayList<>();
        for (String id : r.get("skills").split(",")) {
            for (JsonElement k : state.seed.getAsJsonArray("skills")) {
                if (s(k.getAsJsonObject(), "id").equals(id.trim()) && !kept.contains(id.trim())) {
                    kept.add(id.trim());
                }
            }
        }
        m.addProperty("volunteer_skills", String.join(",", kept));
        return ok("บันทึกความสามารถเรียบร้อยแล้ว");
    }

    /** A reply with data for a member's call, once member_id + token pass. */
    private JsonObject forMember(Req r, JsonElement value) throws Fail {
        me(r);
        return data(value);
    }

    private JsonArray joins(String memberId) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject j : state.joins) {
            if (s(j, "member_id").equals(memberId)) {
                out.add(j);
            }
        }
        out.sort((a, b) -> s(b.getAsJsonObject(), "date").compareTo(s(a.getAsJsonObject(), "date")));
        return array(out);
    }

    private JsonObject storage(Req r) throws Fail {
        String self = s(me(r), "member_id");
        String owner = r.get("storage_id").isEmpty() ? self : s(other(r.get("storage_id")), "member_id");
        return data(images(owner, r));
    }

    private JsonArray images(String owner, Req r) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject i : state.storage) {
            if (s(i, "member_id").equals(owner)) {
                JsonObject o = new JsonObject();
                o.addProperty("source", s(i, "source"));
                out.add(o);
            }
        }
        return page(array(out), r);
    }

    private JsonObject notifications(Req r) throws Fail {
        String id = s(me(r), "member_id");
        List<JsonElement> mine = new ArrayList<>();
        for (JsonObject n : state.notifications) {
            if (s(n, "reciver_id").equals(id)) {
                mine.add(0, n);
            }
        }
        JsonArray out = page(array(mine), r).deepCopy();
        for (JsonElement n : page(array(mine), r)) {
            n.getAsJsonObject().addProperty("read_status", "1");
        }
        return data(out);
    }

    private JsonObject notificationCount(Req r) throws Fail {
        String id = s(me(r), "member_id");
        int count = 0;
        for (JsonObject n : state.notifications) {
            count += s(n, "reciver_id").equals(id) && "0".equals(s(n, "read_status")) ? 1 : 0;
        }
        JsonObject d = new JsonObject();
        d.addProperty("count", count);
        JsonObject o = data(d);
        o.addProperty("count", count);
        return o;
    }

    // ----- projects and feeds ----------------------------------------------------------------------

    private List<JsonObject> newestFirst() {
        List<JsonObject> list = new ArrayList<>(state.topics.values());
        list.sort((a, b) -> s(b, "schedule_date").compareTo(s(a, "schedule_date")));
        return list;
    }

    /** Projects and news: category ("0"/"" all), keyword, month "yyyy-M" of project_date, province; paged. */
    private JsonObject projects(Req r) {
        String category = r.get("category_id"), keyword = r.get("keyword").trim().toLowerCase(), month = "";
        String[] date = r.get("date").split("-");
        if (date.length == 2 && date[0].matches("\\d{4}") && date[1].matches("\\d{1,2}")) {
            month = String.format("%s-%02d", date[0], Integer.parseInt(date[1]));
        }
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject t : newestFirst()) {
            String text = (s(t, "title") + " " + s(t, "short_description") + " " + s(t, "place")).toLowerCase();
            if (!isPost(t) && (category.isEmpty() || "0".equals(category) || category.equals(s(t, "category_id")))
                    && text.contains(keyword) && s(t, "project_date").startsWith(month)
                    && s(t, "province").contains(r.get("province"))) {
                out.add(state.item(t, r.get("userID")));
            }
        }
        return content(page(array(out), r));
    }

    private JsonObject projectDetail(Req r) throws Fail {
        JsonObject t = state.topics.get(r.num("project_id"));
        if (t == null || isPost(t)) {
            throw new Fail(404, "ไม่พบโครงการนี้");
        }
        JsonArray a = new JsonArray();
        a.add(state.item(t, r.get("userID")));
        return content(a);
    }

    /**
     * A feed seen by viewer. kind "all": every post the viewer may see and the home projects;
     * "friends": posts of friends allowed to friends; otherwise the posts of that member id.
     */
    private JsonObject feed(Req r, String viewer, String kind) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject t : newestFirst()) {
            String owner = s(t, "member_id");
            boolean show = "all".equals(kind) ? (isPost(t) ? state.canSee(viewer, t) : CATEGORY_HOME_ID.equals(s(t, "category_id")))
                    : "friends".equals(kind) ? isPost(t) && state.relation(viewer, owner) == 4 && state.canSee(viewer, t)
                    : isPost(t) && owner.equals(kind) && state.canSee(viewer, t);
            if (show) {
                out.add(state.item(t, viewer));
            }
        }
        return content(page(array(out), r));
    }

    /** The topic named by topic_id, if the caller may see it. */
    private JsonObject topic(Req r, JsonObject me) throws Fail {
        JsonObject t = state.topics.get(r.num("topic_id", "news_id"));
        if (t == null || !state.canSee(s(me, "member_id"), t)) {
            throw new Fail(404, "ไม่พบโพสต์นี้");
        }
        return t;
    }

    private JsonObject like(Req r) throws Fail {
        JsonObject m = me(r), t = topic(r, m);
        if (!state.likes.get(t.get("id").getAsInt()).add(s(m, "member_id"))) {
            throw new Fail(409, "คุณถูกใจโพสต์นี้แล้ว");
        }
        JsonObject o = ok("ถูกใจแล้ว");
        o.addProperty("like_count", String.valueOf(state.likes.get(t.get("id").getAsInt()).size()));
        o.addProperty("like_status", false);
        return o;
    }

    private JsonObject share(Req r) throws Fail {
        JsonObject m = me(r), t = topic(r, m), sh = new JsonObject();
        sh.addProperty("member_id", s(m, "member_id"));
        sh.addProperty("topic_id", t.get("id").getAsInt());
        sh.addProperty("time", State.time(0));
        state.shares.add(sh);
        return ok("แชร์แล้ว");
    }

    /** The caller's own post named by topic_id. */
    private JsonObject ownPost(Req r, JsonObject m) throws Fail {
        JsonObject t = topic(r, m);
        if (!isPost(t) || !s(t, "member_id").equals(s(m, "member_id"))) {
            throw new Fail(403, "แก้ไขได้เฉพาะโพสต์ของคุณ");
        }
        return t;
    }

    private JsonObject deleteTopic(Req r) throws Fail {
        JsonObject t = ownPost(r, me(r));
        int id = t.get("id").getAsInt();
        state.topics.remove(id);
        state.likes.remove(id);
        state.comments.removeIf(c -> c.get("topic_id").getAsInt() == id);
        state.favorites.removeIf(f -> s(f, "news_id").equals(String.valueOf(id)));
        return ok("ลบโพสต์เรียบร้อยแล้ว");
    }

    private JsonObject permission(Req r) throws Fail {
        JsonObject t = ownPost(r, me(r));
        if (!r.get("permission").matches("[123]")) {
            throw new Fail(400, "การตั้งค่าการมองเห็นไม่ถูกต้อง");
        }
        t.addProperty("permission", r.get("permission"));
        return ok("ตั้งค่าการมองเห็นเรียบร้อยแล้ว");
    }

    // ----- comments and reports --------------------------------------------------------------------

    private JsonObject commentJson(JsonObject c) {
        JsonObject o = new JsonObject(), author = state.members.get(s(c, "member_id"));
        o.addProperty("id", s(c, "id"));
        o.addProperty("topic_id", s(c, "topic_id"));
        o.addProperty("member_id", s(c, "member_id"));
        o.addProperty("display_name", s(author, "display_name"));
        o.addProperty("profile_image", s(author, "profile_image"));
        o.addProperty("description", s(c, "description"));
        o.addProperty("schedule_date", s(c, "schedule_date"));
        return o;
    }

    private JsonObject comments(Req r) throws Fail {
        JsonObject t = topic(r, me(r));
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject c : state.commentsOf(t.get("id").getAsInt())) {
            out.add(commentJson(c));
        }
        return data(page(array(out), r));
    }

    private JsonObject addComment(Req r) throws Fail {
        JsonObject m = me(r), t = topic(r, m), c = new JsonObject();
        String text = r.get("comment", "description").trim();
        if (text.isEmpty()) {
            throw new Fail(400, "กรุณาพิมพ์ความคิดเห็น");
        }
        c.addProperty("id", state.next());
        c.addProperty("topic_id", t.get("id").getAsInt());
        c.addProperty("member_id", s(m, "member_id"));
        c.addProperty("description", text);
        c.addProperty("schedule_date", State.time(0));
        state.comments.add(c);
        if (isPost(t) && !s(t, "member_id").equals(s(m, "member_id"))) {
            state.notify(s(m, "member_id"), s(t, "member_id"), "comment", "ความคิดเห็นใหม่", "แสดงความคิดเห็นในโพสต์ของคุณ");
        }
        return ok("ส่งความคิดเห็นเรียบร้อยแล้ว", "data", commentJson(c));
    }

    private JsonObject comment(Req r) throws Fail {
        for (JsonObject c : state.comments) {
            if (s(c, "id").equals(r.get("comment_id", "topic_comment_id", "id"))) {
                return c;
            }
        }
        throw new Fail(404, "ไม่พบความคิดเห็นนี้");
    }

    private JsonObject deleteComment(Req r) throws Fail {
        JsonObject m = me(r), c = comment(r);
        if (!s(c, "member_id").equals(s(m, "member_id"))) {
            throw new Fail(403, "ลบได้เฉพาะความคิดเห็นของคุณ");
        }
        state.comments.remove(c);
        return ok("ลบความคิดเห็นเรียบร้อยแล้ว");
    }

    private JsonObject report(Req r, JsonObject m, String kind, String id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", kind);
        o.addProperty("member_id", s(m, "member_id"));
        o.addProperty("member_full_name", r.get("member_full_name"));
        o.addProperty("email", r.get("email"));
        o.addProperty("target_id", id);
        o.addProperty("target_name", name);
        o.addProperty("incorrect_id", r.get("incorrect_id"));
        o.addProperty("incorrect_name", r.get("incorrect_name"));
        o.addProperty("time", State.time(0));
        state.reports.add(o);
        return ok("ได้รับการรายงานแล้ว ขอบคุณที่แจ้งให้เราทราบ");
    }

    private JsonObject reportTopic(Req r) throws Fail {
        JsonObject m = me(r), t = topic(r, m);
        return report(r, m, "topic", s(t, "id"), s(t, "title"));
    }

    private JsonObject reportComment(Req r) throws Fail {
        JsonObject m = me(r), c = comment(r);
        return report(r, m, "comment", s(c, "id"), s(c, "description"));
    }

    // ----- favourites ------------------------------------------------------------------------------

    private JsonObject favorites(Req r) throws Fail {
        String id = s(me(r), "member_id");
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject f : state.favorites) {
            if (s(f, "member_id").equals(id)) {
                out.add(0, f);
            }
        }
        return data(page(array(out), r));
    }

    private JsonObject addFavorite(Req r) throws Fail {
        JsonObject m = me(r), t = topic(r, m), f = null;
        for (JsonObject x : state.favorites) {
            f = s(x, "member_id").equals(s(m, "member_id")) && s(x, "news_id").equals(s(t, "id")) ? x : f;
        }
        if (f == null) {
            f = state.favorite(state.next(), s(m, "member_id"), t, r.get("news_create_datetime"));
            state.favorites.add(f);
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", s(f, "id"));
        return ok("บันทึกรายการแล้ว", "data", d);
    }

    private JsonObject deleteFavorite(Req r) throws Fail {
        String id = s(me(r), "member_id"), key = r.get("favorite_id");
        for (String field : new String[]{"id", "news_id"}) {
            for (Iterator<JsonObject> it = state.favorites.iterator(); it.hasNext(); ) {
                JsonObject f = it.next();
                if (s(f, "member_id").equals(id) && s(f, field).equals(key)) {
                    it.remove();
                    return ok("ลบรายการที่บันทึกแล้ว");
                }
            }
        }
        throw new Fail(404, "ไม่พบรายการที่บันทึก");
    }

    // ----- friends ---------------------------------------------------------------------------------

    /** The members whose relation to whose is status ("" = any request or friendship), each seen from viewer. */
    private JsonObject friends(String viewer, String whose, String status) {
        JsonArray out = new JsonArray();
        for (JsonObject m : state.members.values()) {
            int rel = state.relation(whose, s(m, "member_id"));
            if (status.isEmpty() ? rel >= 2 : String.valueOf(rel).equals(status)) {
                out.add(state.summary(m, viewer));
            }
        }
        return data(out);
    }

    private JsonObject searchFriend(Req r) throws Fail {
        String id = s(me(r), "member_id"), text = r.get("search").trim().toLowerCase(), phone = phone66(text);
        if (text.isEmpty()) {
            throw new Fail(400, "กรุณากรอกชื่อ อีเมล หรือเบอร์โทรศัพท์");
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : state.members.values()) {
            String names = (s(m, "email") + " " + s(m, "full_name") + " " + s(m, "display_name")).toLowerCase();
            if (!s(m, "member_id").equals(id) && (names.contains(text) || (!phone.isEmpty() && s(m, "phone_number").equals(phone)))) {
                out.add(state.summary(m, id));
            }
        }
        if (out.size() == 0) {
            throw new Fail(404, "ไม่พบสมาชิกที่ค้นหา");
        }
        return data(out);
    }

    private JsonObject addFriend(String from, String to) throws Fail {
        other(to);
        switch (state.relation(from, to)) {
            case 0:
                throw new Fail(400, "ไม่สามารถเพิ่มตัวเองเป็นเพื่อนได้");
            case 2:
                throw new Fail(409, "ส่งคำขอเป็นเพื่อนไปแล้ว");
            case 3:
                return accept(from, to);
            case 4:
                throw new Fail(409, "เป็นเพื่อนกันอยู่แล้ว");
            default:
                state.friendships.put(from + ">" + to, State.PENDING);
                state.notify(from, to, "friends", "คำขอเป็นเพื่อน", "ขอเป็นเพื่อนกับคุณ");
                return ok("ส่งคำขอเป็นเพื่อนแล้ว");
        }
    }

    private JsonObject acceptFriend(Req r) throws Fail {
        String id = s(me(r), "member_id"), friend = s(other(r.get("friend_id")), "member_id");
        if (state.relation(id, friend) != 3) {
            throw new Fail(404, "ไม่มีคำขอเป็นเพื่อนจากสมาชิกนี้");
        }
        return accept(id, friend);
    }

    private JsonObject accept(String me, String requester) {
        state.friendships.put(requester + ">" + me, State.FRIENDS);
        state.notify(me, requester, "friends", "ตอบรับคำขอเป็นเพื่อน", "ตอบรับคำขอเป็นเพื่อนของคุณแล้ว");
        return ok("เป็นเพื่อนกันแล้ว");
    }

    // ----- replies ---------------------------------------------------------------------------------

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("message", message);
        o.addProperty("status_detail", message);
        return o;
    }

    private static JsonObject ok(String message, String key, JsonElement value) {
        JsonObject o = ok(message);
        o.add(key, value);
        return o;
    }

    private static JsonObject data(JsonElement value) {
        return ok("สำเร็จ", "data", value);
    }

    private static JsonObject content(JsonElement value) {
        return ok("สำเร็จ", "content", value);
    }

    private static JsonArray array(List<JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** limit/offset rows; an empty limit means all, an empty offset 0. */
    private static JsonArray page(JsonArray list, Req r) {
        int offset = Math.max(0, r.num("offset")), limit = r.num("limit") < 0 ? Integer.MAX_VALUE : r.num("limit");
        JsonArray out = new JsonArray();
        for (int i = offset; i < list.size() && out.size() < limit; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    /** Turns the stored "/img/.." and "/files/.." paths into URLs on this server. */
    private JsonElement urls(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                o.add(x.getKey(), urls(x.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(urls(x)));
            return a;
        }
        String text = e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? e.getAsString() : "";
        return text.startsWith("/img/") || text.startsWith("/files/") || text.startsWith("/p/") ? new JsonPrimitive(base + text) : e;
    }

    // ----- HTTP ------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/") || path.startsWith("/files/")) {
                File f = new File(path.startsWith("/img/") ? new File(DIR, "img") : uploads, path.replaceAll(".*/", ""));
                byte[] bytes = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
                send(ex, f.isFile() ? 200 : 404, path.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
                return;
            }
            if (path.startsWith("/p/")) {
                JsonObject t = state.topics.get(Req.toInt(path.substring(3)));
                String html = "<html><meta charset=\"utf-8\"><body><h1>" + s(t, "title") + "</h1><p>" + s(t, "short_description") + "</p></body></html>";
                send(ex, t == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Route route = routes.get(path);
            String tail = "";
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (route == null && e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                    route = e.getValue();
                    tail = path.substring(e.getKey().length());
                }
            }
            JsonObject out;
            if (route == null) {
                out = ok("no route");
                out.addProperty("status", 404);
                log(ex.getRequestMethod() + " " + path + ": no such route");
            } else if (!route.auth.isEmpty() && !route.auth.contains(ex.getRequestHeaders().getFirst("Authorization"))) {
                out = fail(401, "ไม่ได้รับอนุญาต (Authorization)");
            } else {
                Req r = new Req(ex, tail);
                synchronized (state) {
                    try {
                        out = route.handler.handle(r);
                    } catch (Fail f) {
                        out = fail(f.code, f.getMessage());
                    }
                }
            }
            log(ex.getRequestMethod() + " " + path + " -> " + out.get("status"));
            send(ex, route == null ? 404 : 200, "application/json; charset=utf-8", gson.toJson(urls(out)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", gson.toJson(fail(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject fail(int code, String message) {
        JsonObject o = ok(message);
        o.addProperty("status", code);
        return o;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void log(String line) {
        System.out.println("[JitarsaServer] " + line);
    }

    /** One request's fields, whatever the body: multipart (text parts and one file), JSON or urlencoded. */
    private static class Req {
        final Map<String, String> fields = new HashMap<>();
        final String tail;
        String fileName;
        byte[] file;

        Req(HttpExchange ex, String tail) throws IOException {
            this.tail = tail;
            urlencoded(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            InputStream in = ex.getRequestBody();
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            byte[] body = buf.toByteArray();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (type.toLowerCase().startsWith("multipart/") && type.contains("boundary=")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (text.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(text).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    fields.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else {
                urlencoded(text);
            }
        }

        private void urlencoded(String text) throws IOException {
            for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
            while (at >= 0) {
                int start = at + delimiter.length - 2;
                if (start + 2 > body.length || body[start] == '-') {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int end = indexOf(body, delimiter, headerEnd);
                if (headerEnd < 0 || end < 0) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                byte[] value = Arrays.copyOfRange(body, headerEnd + 4, end);
                if (headers.contains("filename=\"")) {
                    fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                    file = value;
                } else {
                    fields.put(name, new String(value, StandardCharsets.UTF_8));
                }
                at = end + 2;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        boolean has(String name) {
            return fields.containsKey(name);
        }

        /** The first non-empty value among these names, or "". */
        String get(String... names) {
            for (String n : names) {
                String v = fields.get(n);
                if (v != null && !v.isEmpty()) {
                    return v;
                }
            }
            return "";
        }

        int num(String... names) {
            return toInt(get(names));
        }

        /** The id appended to the path, or else a field. */
        String id(String... names) {
            return tail.isEmpty() ? get(names) : tail;
        }

        static int toInt(String v) {
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }
}
