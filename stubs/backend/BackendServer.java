// Stand-in for the app's backend, the HTTPS API the app calls on api.service.example, api.app.example,
// api.backend.example, api.appservice.example, api.server.example, api.app-server.example, api.partner-app.example and
// api.company-portal.example: a small HTTP server on loopback (127.0.0.1, a free port) with its state in memory. It answers
// each path the app posts to (form-encoded or multipart), whatever the host, with JSON {code, msg, data}, and serves the
// images it stores or draws under /upload/. client(baseUrl) sends the app's requests here; the public methods are test hooks.
package backend;

import static backend.BackendData.*;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class BackendServer {

    static final int FREE_TRADES_PER_DAY = 3;   // exchange requests a non-VIP user may send a day
    static final int PARTNER_DAYS = 30;         // an accepted exchange lasts this long
    static final int MAX_SERVICES = 15, MAX_STORE_PHOTOS = 5, PAGE_SIZE = 10;
    static final double RADAR_KM = 1.6;
    static final String HYBRID = "https://hybrid.appservice.example/#/";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Charset UTF8 = StandardCharsets.UTF_8, RAW = StandardCharsets.ISO_8859_1;

    private final Random random = new Random();
    /**
     * Codes are kept here rather than texted. sendSms sends no message, so tests read the code
     * through smsCode.
     */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Relation> relations = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Map<String, Object>> resources = new ArrayList<>();
    private final Set<String> failing = new HashSet<>();
    private final String baseDataTime = String.valueOf(now());
    private HttpServer server;
    private String base;
    private int seq = 10000, version;
    private boolean forcedUpdate;

    /** An OkHttpClient that sends every request to baseUrl, keeping its path and query. */
    public static OkHttpClient client(String baseUrl) {
        final HttpUrl target = HttpUrl.parse(baseUrl);
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }).build();
    }

    // ------------------------------------------------ test hooks ------------------------------------------------

    public synchronized String start() {
        try {
            // All state lives in this object's fields, so a new BackendServer knows no users or
            // sessions. Loopback with port 0 takes any free local port.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS code last sent to this phone (null if none is pending). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A fully registered user with a store at the given position; returns its user_id. Call after start(). */
    public synchronized String addUser(String phone, String password, double lat, double lng) {
        User u = newUser(phone);
        u.password = password;
        u.skip = "";
        u.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        u.avatar = image("avatar_" + u.id, 0x9b9b9b);
        u.storeName = u.nickname + "的小店";
        u.industryId = "11";
        u.areaId = "440106";
        u.address = "天河路1号";
        u.details = "欢迎光临";
        u.photos.add(new String[]{String.valueOf(++seq), image("store_" + u.id, 0x44dcc3)}); // registration asks for a photo
        u.lat = lat;
        u.lng = lng;
        return u.id;
    }

    public String addUser(String phone, String password) {
        return addUser(phone, password, 0, 0);
    }

    /** A registered user who works at the owner's store, as staff or as temporary staff; returns its user_id. */
    public synchronized String addStaff(String ownerId, String phone, boolean temporary) {
        User u = users.get(addUser(phone, "123456"));
        u.storeId = users.get(ownerId).storeId;
        u.staff = temporary ? 2 : 1;
        return u.id;
    }

    /** VIP for a year from now, or no VIP. */
    public synchronized void setVip(String userId, boolean vip) {
        User u = users.get(userId);
        u.vip = vip;
        u.vipEnd = vip ? now() + 365L * 86400 : 0;
    }

    public synchronized void setBalance(String userId, String money) {
        users.get(userId).balance = new BigDecimal(money).setScale(2);
    }

    /** A customer (an end consumer reached through the hybrid pages) gained by the user. */
    public synchronized void addCustomer(String userId, String nickname, String phone, String origin) {
        users.get(userId).customers.add(0, new String[]{"c" + (++seq), nickname, phone, origin, String.valueOf(now())});
    }

    /** Marks the user's submitted ad order paid (the payment stand-ins never do): its slots are sold and can be published. */
    public synchronized void payOrders(String userId) {
        for (Order o : orders) {
            if (o.userId.equals(userId) && !o.paid) {
                o.paid = true;
                for (User u : users.values()) u.cart.removeAll(o.advs);
            }
        }
    }

    /** The current app version; older apps get 402 (optional update) or, when forced, 403. */
    public synchronized void setVersion(int current, boolean forced) {
        version = current;
        forcedUpdate = forced;
    }

    /** From now on posts to this path fail as a broken network would: HTTP 500 with no body. */
    public synchronized void fail(String path) {
        failing.add(path);
    }

    /** The fields (and file fields, as their file names) last posted to a path such as "auth/login". */
    public synchronized Map<String, String> lastRequest(String path) {
        return lastRequests.get(path.replaceFirst("^/+", ""));
    }

    // ------------------------------------------------ HTTP ------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] body = ex.getRequestBody().readAllBytes();
        synchronized (this) {
            byte[] file = files.get(path);
            if (file != null) {
                out = file;
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                Map<String, String> f = new LinkedHashMap<String, String>() { // a missing field reads as ""
                    @Override
                    public String get(Object key) {
                        return super.containsKey(key) ? super.get(key).trim() : "";
                    }
                };
                List<String[]> uploads = new ArrayList<>(); // field, file name, url
                parseForm(ex.getRequestURI().getRawQuery(), f);
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("multipart/")) {
                    parseMultipart(body, contentType, f, uploads);
                } else {
                    parseForm(new String(body, UTF8), f);
                }
                String key = path.replaceFirst("^/+", "");
                Map<String, String> seen = new LinkedHashMap<>(f);
                for (String[] u : uploads) seen.put(u[0], u[1]);
                lastRequests.put(key, seen);
                // A failing path still records its fields in lastRequests, then answers 500 with
                // an empty body.
                Map<String, Object> answer = failing.contains(key) ? null : answer(key, f, uploads);
                if (failing.contains(key)) {
                    status = 500;
                    out = new byte[0];
                } else if (answer == null) {
                    status = 404;
                    out = GSON.toJson(res(404, "接口不存在", null)).getBytes(UTF8);
                } else {
                    out = GSON.toJson(answer).getBytes(UTF8);
                }
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String s, Map<String, String> f) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(k, UTF8), URLDecoder.decode(v, UTF8));
        }
    }

    private void parseMultipart(byte[] body, String contentType, Map<String, String> f, List<String[]> uploads) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, RAW).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            String name = headerAttr(head, "name"), fileName = headerAttr(head, "filename");
            if (name == null) continue;
            if (fileName == null) {
                f.put(name, new String(value.getBytes(RAW), UTF8));
            } else {
                uploads.add(new String[]{name, fileName, store(value.getBytes(RAW), fileName)});
            }
        }
    }

    private static String headerAttr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(RAW), UTF8) : null;
    }

    private String store(byte[] bytes, String fileName) {
        int dot = fileName.lastIndexOf('.');
        String path = "/upload/" + (++seq) + (dot < 0 ? ".jpg" : fileName.substring(dot).toLowerCase(Locale.ROOT));
        files.put(path, bytes);
        return base + path;
    }

    /** A plain picture drawn once and served from /upload/{name}.png. */
    private String image(String name, int rgb) {
        String path = "/upload/" + name + ".png";
        if (!files.containsKey(path)) {
            BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(rgb));
            g.fillRect(0, 0, 300, 300);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            files.put(path, out.toByteArray());
        }
        return base + path;
    }

    /** The URLs of the files posted under a field name, or under name[0], name[1] ... */
    private static List<String> uploaded(List<String[]> uploads, String field) {
        List<String> urls = new ArrayList<>();
        for (String[] u : uploads) {
            if (u[0].equals(field) || u[0].startsWith(field + "[")) urls.add(u[2]);
        }
        return urls;
    }

    // ------------------------------------------------ helpers ------------------------------------------------

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Map<String, Object> res(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    static Map<String, Object> ok(Object data) {
        return res(200, "成功", data);
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String sign(String content) {
        return UUID.nameUUIDFromBytes(content.getBytes(UTF8)).toString().replace("-", "");
    }

    private User newUser(String phone) {
        User u = new User();
        u.id = String.valueOf(++seq);
        u.storeId = String.valueOf(++seq);
        u.phone = phone;
        u.imtoken = Long.toHexString(random.nextLong());
        users.put(u.id, u);
        return u;
    }

    private User find(String phone, String wxUnion) {
        for (User u : users.values()) {
            if (phone != null && u.phone.equals(phone) || wxUnion != null && u.wxUnion.equals(wxUnion)) return u;
        }
        return null;
    }

    private Map<String, Object> sendSms(String phone) {
        if (!phone.matches("1\\d{10}")) return res(400, "请输入正确的手机号码", null);
        StringBuilder code = new StringBuilder();
        for (int i = 4 + random.nextInt(3); i > 0; i--) code.append(random.nextInt(10));
        smsCodes.put(phone, code.toString());
        return res(200, "验证码已发送", null);
    }

    private boolean smsOk(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    private static boolean isVip(User u) {
        return u.vip && u.vipEnd > now();
    }

    private static String km(User u, User viewer) {
        return String.format(Locale.ROOT, "%.1fkm", distance(u, viewer));
    }

    private static double distance(User a, User b) {
        double la1 = Math.toRadians(a.lat), la2 = Math.toRadians(b.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The registered users within the radar's reach of a located user. */
    private List<User> nearby(User me) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            boolean located = (u.lat != 0 || u.lng != 0) && (me.lat != 0 || me.lng != 0);
            if (u != me && u.skip.isEmpty() && located && distance(u, me) <= RADAR_KM) list.add(u);
        }
        return list;
    }

    private static String logo(User u) {
        return u.photos.isEmpty() ? u.avatar : u.photos.get(0)[1];
    }

    private Map<String, Object> loginUser(User u) {
        return map("user_id", u.id, "phone_num", u.phone, "nickname", u.nickname, "avatar_head", u.avatar,
                "store_id", u.storeId, "imtoken", u.imtoken);
    }

    private Map<String, Object> loginAnswer(User u) {
        if (!u.skip.isEmpty()) return res(200, "请完善注册信息", map("skip", u.skip, "user_id", u.id));
        return res(200, "登录成功", map("user", loginUser(u)));
    }

    private Map<String, Object> userInfo(User u, User viewer) {
        List<String[]> chain = areaChain(u.areaId);
        StringBuilder top = new StringBuilder();
        for (String[] c : chain) top.append(top.length() == 0 ? "" : " ").append(c[2]);
        return map("user_id", u.id, "nickname", u.nickname, "avatar_head", u.avatar, "user_sex", u.sex, "intro", u.intro,
                "phone_num", u.phone, "is_vip", isVip(u) ? "1" : "0", "end_time", isVip(u) ? String.valueOf(u.vipEnd) : "0",
                "store_id", u.storeId, "store_name", u.storeName, "industry_id", u.industryId,
                "industry_name", name(INDUSTRIES, u.industryId), "area_id", u.areaId,
                "prov_id", chain.size() > 0 ? chain.get(0)[0] : "", "city_id", chain.size() > 1 ? chain.get(1)[0] : "",
                "city_top", top.toString(), "address", u.address, "details", u.details, "km", km(u, viewer),
                "myc", String.valueOf(u.customers.size()), "jobs_id", "1", "is_Authentication", u.idState, "username", u.idName);
    }

    private List<Object> photos(User u) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < u.photos.size(); i++) {
            list.add(map("obj_url", u.photos.get(i)[1], "att_id", u.photos.get(i)[0], "is_default", i == 0 ? "1" : "0"));
        }
        return list;
    }

    private static <T> List<T> page(List<T> list, String page) {
        int p = Math.max(1, (int) num(page));
        return new ArrayList<>(list.subList(Math.min(list.size(), (p - 1) * PAGE_SIZE), Math.min(list.size(), p * PAGE_SIZE)));
    }

    // ------------------------------------------------ relations ------------------------------------------------

    /** The open (asked or accepted, not ended) exchange between two users, if any. */
    private Relation openRelation(User x, User y) {
        for (Relation r : relations) {
            boolean pair = r.a.equals(x.id) && r.b.equals(y.id) || r.a.equals(y.id) && r.b.equals(x.id);
            if (pair && (r.status.equals("0") || r.status.equals("1") && r.end > now())) return r;
        }
        return null;
    }

    /** The partner list status: 0 asked, 1 partners, 2 refused, 3 ended. */
    private static String listStatus(Relation r) {
        return r.status.equals("1") && r.end <= now() ? "3" : r.status;
    }

    private int partners(User u) {
        int n = 0;
        for (Relation r : relations) {
            if ((r.a.equals(u.id) || r.b.equals(u.id)) && listStatus(r).equals("1")) n++;
        }
        return n;
    }

    // ------------------------------------------------ ads ------------------------------------------------

    /** An ad slot is "{goods_id}_{owner user_id}": each registered store offers one per ad kind. */
    private User advOwner(String advId) {
        String[] p = advId.split("_");
        User owner = p.length == 2 && row(GOODS, p[0]) != null ? users.get(p[1]) : null;
        return owner != null && owner.skip.isEmpty() ? owner : null;
    }

    private boolean sold(String advId) {
        for (Order o : orders) {
            if (o.paid && o.advs.contains(advId)) return true;
        }
        return false;
    }

    private List<Object> cartGroups(User me, List<String> advIds) {
        List<Object> groups = new ArrayList<>();
        for (String[] g : GOODS) {
            List<Object> items = new ArrayList<>();
            for (String id : advIds) {
                User owner = advOwner(id);
                if (owner == null || !id.startsWith(g[0] + "_")) continue;
                items.add(map("cart_id", me.id + "-" + id, "adv_id", id, "goods_id", g[0], "goods_name", g[1], "user_id", me.id,
                        "adv_user_id", owner.id, "adv_status", sold(id) ? "1" : "0", "isdetele", "0", "istop", "0",
                        "userInfo", userInfo(owner, me)));
            }
            if (!items.isEmpty()) groups.add(map("goods_id", g[0], "goods_name", g[1], "goods_price", g[2], "cartAdv", items));
        }
        return groups;
    }

    private String[] cartTotals(List<String> advIds) {
        BigDecimal price = BigDecimal.ZERO.setScale(2);
        int reach = 0;
        for (String id : advIds) {
            price = price.add(new BigDecimal(row(GOODS, id.split("_")[0])[2]));
            reach += advOwner(id).customers.size();
        }
        return new String[]{price.toPlainString(), String.valueOf(advIds.size()), String.valueOf(reach)};
    }

    /** Ad slots grouped by ad kind, with data1 the price, data2 the count and mycs the customers they reach. */
    private Map<String, Object> cartAnswer(User me, List<String> advIds, String msg) {
        String[] totals = cartTotals(advIds);
        Map<String, Object> answer = res(200, msg, cartGroups(me, advIds));
        answer.putAll(map("data1", totals[0], "data2", totals[1], "mycs", totals[2]));
        return answer;
    }

    /**
     * The WeChat fields use fixed appid and partnerid values, and sign is a name-based UUID of the
     * fields rather than a provider-issued signature. Nothing here or in payOrder marks an order
     * paid; only payOrders does.
     */
    private Map<String, Object> payFields(String tradeNo, String price, String subject, String payType) {
        if (payType.equals("1")) {
            String order = "out_trade_no=" + tradeNo + "&total_amount=" + price + "&subject=" + subject + "&timestamp=" + now();
            return map("aliSign", order + "&sign=" + sign(order), "out_trade_no", tradeNo);
        }
        String nonce = Long.toHexString(random.nextLong()), prepay = "wx" + tradeNo, time = String.valueOf(now());
        return map("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", prepay, "package", "Sign=WXPay",
                "noncestr", nonce, "timestamp", time, "sign", sign(prepay + nonce + time), "out_trade_no", tradeNo);
    }

    // ------------------------------------------------ answers ------------------------------------------------

    private Map<String, Object> answer(String path, Map<String, String> f, List<String[]> up) {
        switch (path) {
            case "auth/version":
                if (num(f.get("version")) >= version) return res(200, "已是最新版本", null);
                return res(forcedUpdate ? 403 : 402, forcedUpdate ? "发现新版本，请立即更新" : "发现新版本，是否更新？",
                        base + "/upload/zhuji_" + version + ".apk");
            case "system/app":
                return ok(systemApp(f));
            case "auth/send":
                return sendSms(f.get("phone_num"));
            case "auth/login":
                return login(f);
            case "auth/binding":
                return binding(f, up);
        }
        // The session check is only whether the posted user_id exists, with no token. An unknown
        // id, as after a server restart, therefore gets 401.
        User me = users.get(f.get(path.equals("app/user/info") ? "user_a_id" : "user_id"));
        if (me == null) return res(401, "登录已失效，请重新登录", null);
        if (num(f.get("gps_lat")) != 0 || num(f.get("gps_lng")) != 0) {
            me.lat = num(f.get("gps_lat"));
            me.lng = num(f.get("gps_lng"));
        }
        switch (path) {
            case "user/indexinfo":
                return ok(indexInfo(me));
            case "user/lotmoney": {
                List<Object> slots = new ArrayList<>();
                // The draw slots are fixed: three windows each day starting at 10:00, 15:00 and
                // 20:00 in the machine's time zone, each ending 7199 seconds later.
                long day = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
                for (int hour : new int[]{10, 15, 20}) {
                    slots.add(new String[]{String.valueOf(day + hour * 3600), String.valueOf(day + hour * 3600 + 7200 - 1)});
                }
                return ok(slots);
            }
            case "user/applytrade":
                return applyTrade(me, f);
            case "user/ask":
                return ask(me, f);
            case "app/user/info":
                return merchantInfo(me, users.get(f.get("user_id")));
            case "user/myinfo":
                return ok(map("nickname", me.nickname, "avatar_head", me.avatar, "phone_num", me.phone, "store_id", me.storeId,
                        "store_name", me.storeName, "store_logo", logo(me), "unit_price", me.unitPrice,
                        "c_count", String.valueOf(me.customers.size()), "mysj", String.valueOf(partners(me))));
            case "user/myuser":
                return myUsers(me, f);
            case "user/setting": {
                double price = num(f.get("unit_price"));
                if (price < 1 || price > 50) return res(400, "单价须在1-50元之间", null);
                me.unitPrice = String.format(Locale.ROOT, "%.2f", price);
                return res(200, "设置成功", null);
            }
            case "user/imagesc":
                return ok(image("poster_" + me.id, 0x44dcc3));
            case "user/radarlist": {
                List<Object> list = new ArrayList<>();
                for (User u : nearby(me)) list.add(map("user_id", u.id));
                return ok(list);
            }
            case "user/personalcenter":
                return ok(personalCenter(me));
            case "user/userinfo":
                return ok(userInfo(me, me));
            case "user/updateuser": {
                if (f.get("nickname").isEmpty()) return res(400, "昵称不能为空", null);
                me.nickname = f.get("nickname");
                me.intro = f.get("intro");
                if (!f.get("user_sex").isEmpty()) me.sex = f.get("user_sex");
                if (!uploaded(up, "avatar_head").isEmpty()) me.avatar = uploaded(up, "avatar_head").get(0);
                return res(200, "保存成功", null);
            }
            case "user/selectidcart":
                if (me.idState.equals("3")) return res(400, "您还未提交实名认证", null);
                return ok(map("username", me.idName, "state", me.idState, "real_id", me.id, "id_number", me.idNumber,
                        "user_id", me.id, "addtime", String.valueOf(me.idTime), "user_img", me.idImgs));
            case "user/useridcart": {
                if (me.idState.equals("0")) return res(400, "认证审核中，请耐心等待", null);
                if (me.idState.equals("1")) return res(400, "您已通过实名认证", null);
                if (f.get("username").isEmpty() || f.get("id_number").isEmpty()) return res(400, "请填写姓名和身份证号", null);
                if (uploaded(up, "pic").size() < 2) return res(400, "请上传身份证正反面照片", null);
                me.idName = f.get("username");
                me.idNumber = f.get("id_number");
                me.idImgs = uploaded(up, "pic");
                // No path here ever moves the state from 0 to 1, so a submitted identity stays
                // under review.
                me.idState = "0";
                me.idTime = now();
                return res(200, "提交成功，请等待审核", null);
            }
            case "user/uservip":
                return ok(map("userInfo", userInfo(me, me), "described", "<p>会员特权：不限次数发起客源互推申请</p>",
                        "vip", rows(VIPS, "vip_id", "vip_described", "vip_price")));
            case "user/userpayvip": {
                String[] vip = row(VIPS, f.get("vip_id"));
                String payType = f.get("pay_type");
                if (vip == null) return res(400, "请选择会员套餐", null);
                if (!payType.equals("1") && !payType.equals("2")) return res(400, "请选择支付方式", null);
                return ok(payFields("V" + now() + me.id, vip[2], vip[1], payType));
            }
            // The amount leaves the balance at once and nothing is paid out. For example, 100.00
            // taken from 100.00 leaves 0.00.
            case "user/cash": {
                BigDecimal money = BigDecimal.valueOf(num(f.get("money"))).setScale(2, BigDecimal.ROUND_HALF_UP);
                if (money.compareTo(new BigDecimal(30)) < 0) return res(400, "提现金额不能少于30元", null);
                if (!me.wxBind) return res(400, "请先完成微信授权", null);
                if (money.compareTo(me.balance) > 0) return res(400, "余额不足", null);
                me.balance = me.balance.subtract(money);
                return res(200, "提现申请已提交", null);
            }
            case "user/sauthorization":
                return ok(map("wx_bind", me.wxBind));
            // Any non-empty code binds the user; the code is never exchanged with WeChat.
            case "user/authorization":
                if (f.get("code").isEmpty()) return res(400, "微信授权失败", null);
                me.wxBind = true;
                return res(200, "授权成功", null);
            case "user/userservice":
                return ok(rows(me.services.toArray(new String[0][]), "service_id", "service_name"));
            case "auth/serverdel":
                return me.services.removeIf(s -> s[0].equals(f.get("service_id")))
                        ? res(200, "删除成功", null) : res(400, "服务标签不存在", null);
            case "auth/serveruser": {
                List<String> names = serviceNames(f.get("service_name"));
                if (names.isEmpty()) return res(400, "请填写服务标签", null);
                return addServices(me, names) ? res(200, "添加成功", null) : res(400, "服务标签最多" + MAX_SERVICES + "个", null);
            }
            case "auth/storeuser": {
                BigDecimal spent = BigDecimal.ZERO.setScale(2);
                for (Order o : orders) if (o.paid && o.userId.equals(me.id)) spent = spent.add(new BigDecimal(o.price));
                List<Map<String, Object>> userList = new ArrayList<>(), temporaryList = new ArrayList<>();
                for (User u : users.values()) { // the owner registered before its staff, so it comes first
                    if (!u.storeId.equals(me.storeId)) continue;
                    (u.staff == 2 ? temporaryList : userList).add(map("user_id", u.id, "nickname", u.nickname, "avatar_head", u.avatar,
                            "phone_num", u.phone, "store_id", u.storeId, "jobs_id", String.valueOf(u.staff + 1), "status", "1",
                            "istop", u.staff == 0 ? "1" : "0", "change_time", "0"));
                }
                return ok(map("buymoney", spent.toPlainString(), "user", userInfo(me, me), "user_list", userList,
                        "temporary_user_list", temporaryList));
            }
            case "auth/querystore":
                return ok(map("details", me.details, "userInfo", userInfo(me, me), "imgedit", photos(me)));
            case "auth/addedimage": {
                List<String> pics = uploaded(up, "pic");
                if (!me.storeId.equals(f.get("store_id"))) return res(400, "店铺不存在", null);
                if (pics.isEmpty()) return res(400, "请选择图片", null);
                if (me.photos.size() + pics.size() > MAX_STORE_PHOTOS) return res(400, "店铺图片最多" + MAX_STORE_PHOTOS + "张", null);
                for (String url : pics) me.photos.add(new String[]{String.valueOf(++seq), url});
                return res(200, "上传成功", photos(me));
            }
            case "auth/delimage":
                return me.photos.removeIf(p -> p[0].equals(f.get("att_id")))
                        ? res(200, "删除成功", null) : res(400, "图片不存在", null);
            case "auth/defaultimage":
                for (String[] p : me.photos) {
                    if (p[0].equals(f.get("att_id"))) {
                        me.photos.remove(p);
                        me.photos.add(0, p);
                        return res(200, "设置成功", null);
                    }
                }
                return res(400, "图片不存在", null);
            case "auth/editstore": {
                Map<String, Object> refused = storeFields(me, f);
                return refused != null ? refused : res(200, "修改成功", null);
            }
            case "user/editphone":
                if (find(f.get("phone_num"), null) != null) return res(400, "该手机号已被注册", null);
                return sendSms(f.get("phone_num"));
            case "user/editaccount": {
                String phone = f.get("phone_num");
                if (!smsOk(phone, f.get("sms_number"))) return res(400, "验证码错误", null);
                if (find(phone, null) != null) return res(400, "该手机号已被注册", null);
                me.phone = phone;
                return res(200, "手机号修改成功", null);
            }
            case "user/eidtpass2":
                if (f.get("userpass").length() < 6) return res(400, "密码长度不能少于6位", null);
                me.password = f.get("userpass");
                return res(200, "密码修改成功", null);
            case "adv/menu":
                return ok(rows(GOODS, "goods_id", "goods_name", "goods_price"));
            case "adv/advlist":
                return advList(me, f);
            case "adv/cartadv": {
                String advId = f.get("adv_id");
                User owner = advOwner(advId);
                if (owner == null) return res(400, "广告位不存在", null);
                if (owner == me) return res(400, "不能购买自己的广告位", null);
                if (sold(advId)) return res(400, "该广告位已售出", null);
                if (me.cart.contains(advId)) return res(400, "该广告位已在购物车中", null);
                me.cart.add(advId);
                return res(200, "已加入购物车", null);
            }
            case "adv/delcart":
                if (f.get("adv_id").isEmpty()) {
                    me.cart.clear();
                    return res(200, "购物车已清空", null);
                }
                return me.cart.remove(f.get("adv_id")) ? res(200, "删除成功", null) : res(400, "购物车中没有该广告位", null);
            case "adv/cartlist":
                return cartAnswer(me, me.cart, "成功");
            case "adv/submitcart":
                return submitCart(me, f);
            case "adv/payorder":
                return payOrder(me, f);
            case "adv/releaselist":
                return releaseList(me, f);
            case "adv/prize": {
                List<Object> list = new ArrayList<>();
                for (String[] p : PRIZES) {
                    list.add(map("prize_id", p[0], "prize_name", p[1], "prize_money", p[2], "prize_describe", p[3],
                            "prize_image", image("prize_" + p[0], 0xf5a623), "user_id", "0"));
                }
                return ok(list);
            }
            case "resources/addres":
                return addResource(me, f, up);
            default:
                return null;
        }
    }

    private Map<String, Object> systemApp(Map<String, String> f) {
        Map<String, Object> d = map("city_last_time", baseDataTime, "tag_last_time", baseDataTime, "industry_last_time", baseDataTime);
        if (!baseDataTime.equals(f.get("ct"))) d.put("city", areaTree("0", 1));
        if (!baseDataTime.equals(f.get("tt"))) d.put("tag", rows(TAGS, "tag_id", "tag_name", "tag_type", "addtime"));
        if (!baseDataTime.equals(f.get("it"))) d.put("industry", industryTree("0"));
        d.put("service", rows(SERVICES, "service_id", "service_name"));
        return d;
    }

    private Map<String, Object> login(Map<String, String> f) {
        String phone = f.get("phone_num");
        User u;
        switch (f.get("login_type")) {
            case "10":
                u = find(phone, null);
                if (u == null || u.password.isEmpty() || !u.password.equals(f.get("userpass"))) return res(400, "手机号或密码错误", null);
                return loginAnswer(u);
            case "20":
                if (!smsOk(phone, f.get("sms_number"))) return res(400, "验证码错误", null);
                u = find(phone, null);
                return loginAnswer(u != null ? u : newUser(phone));
            case "30":
                String union = f.get("wx_unioncode");
                if (union.isEmpty()) { // the code WeChat handed to the app
                    String code = f.get("code");
                    if (code.isEmpty()) return res(400, "微信授权失败", null);
                    // The WeChat code is not exchanged with WeChat. The union and open ids are the
                    // code with the prefixes wxu_ and wxo_, so the same code finds the same user
                    // again.
                    u = find(null, "wxu_" + code);
                    if (u != null) return loginAnswer(u);
                    return res(201, "请绑定手机号", map("wx_unioncode", "wxu_" + code, "wx_openid", "wxo_" + code,
                            "user_sex", "1", "nickname", "微信用户", "avatar_head", ""));
                }
                if (!smsOk(phone, f.get("sms_number"))) return res(400, "验证码错误", null);
                u = find(phone, null);
                if (u == null) {
                    u = newUser(phone);
                    u.nickname = f.get("nickname");
                    u.avatar = f.get("avatar_head");
                    if (!f.get("user_sex").isEmpty()) u.sex = f.get("user_sex");
                }
                u.wxUnion = union;
                u.wxOpenid = f.get("wx_openid");
                return loginAnswer(u);
            default:
                return res(400, "登录方式错误", null);
        }
    }

    /** Registration: u (profile) → c (company) → s (service tags) → done. */
    private Map<String, Object> binding(Map<String, String> f, List<String[]> up) {
        String skip = f.get("skip");
        User u = find(f.get("phone_num"), null); // step u comes with the session's user_id, which may be "0"
        if (u == null) u = users.get(f.get("user_id"));
        if (u == null) return res(400, "请先登录", null);
        if (!skip.equals(u.skip)) return res(400, u.skip.isEmpty() ? "您已完成注册" : "请按步骤完成注册", null);
        switch (skip) {
            case "u":
                if (f.get("nickname").isEmpty()) return res(400, "请填写昵称", null);
                u.nickname = f.get("nickname");
                u.intro = f.get("intro");
                if (!f.get("user_sex").isEmpty()) u.sex = f.get("user_sex");
                if (!f.get("wx_openid").isEmpty()) u.wxOpenid = f.get("wx_openid");
                if (!uploaded(up, "avatar_head").isEmpty()) u.avatar = uploaded(up, "avatar_head").get(0);
                u.skip = "c";
                return res(200, "个人信息已保存", map("skip", "c", "user_id", u.id));
            case "c": {
                Map<String, Object> refused = storeFields(u, f);
                if (refused != null) return refused;
                List<String> pics = uploaded(up, "pic");
                for (int i = 0; i < pics.size() && i < MAX_STORE_PHOTOS; i++) u.photos.add(new String[]{String.valueOf(++seq), pics.get(i)});
                u.skip = "s";
                return res(200, "公司信息已保存", map("skip", "s", "user_id", u.id));
            }
            default: // "s"
                List<String> names = serviceNames(f.get("service_name"));
                if (names.isEmpty()) return res(400, "请选择服务标签", null);
                if (!addServices(u, names)) return res(400, "服务标签最多" + MAX_SERVICES + "个", null);
                u.skip = "";
                return res(200, "注册成功", loginUser(u));
        }
    }

    private Map<String, Object> storeFields(User u, Map<String, String> f) {
        if (f.get("store_name").isEmpty()) return res(400, "请填写公司名称", null);
        if (row(INDUSTRIES, f.get("industry_id")) == null) return res(400, "请选择行业", null);
        if (row(AREAS, f.get("area_id")) == null) return res(400, "请选择所在地区", null);
        u.storeName = f.get("store_name");
        u.industryId = f.get("industry_id");
        u.areaId = f.get("area_id");
        u.address = f.get("address");
        u.details = f.get("details");
        return null;
    }

    private static List<String> serviceNames(String json) {
        List<String> names = new ArrayList<>();
        try {
            String[] posted = GSON.fromJson(json, String[].class);
            for (String n : posted == null ? new String[0] : posted) {
                if (n != null && !n.trim().isEmpty() && !names.contains(n.trim())) names.add(n.trim());
            }
        } catch (RuntimeException e) {
            names.clear();
        }
        return names;
    }

    private boolean addServices(User u, List<String> names) {
        List<String> fresh = new ArrayList<>(names);
        for (String[] s : u.services) fresh.remove(s[1]);
        if (u.services.size() + fresh.size() > MAX_SERVICES) return false;
        for (String n : fresh) u.services.add(new String[]{String.valueOf(++seq), n});
        return true;
    }

    private Map<String, Object> indexInfo(User me) {
        int asked = 0, published = 0;
        for (Relation r : relations) {
            if (r.b.equals(me.id) && r.status.equals("0")) asked++;
        }
        for (Map<String, Object> r : resources) {
            if (r.get("user_id").equals(me.id)) published++;
        }
        List<Object> banners = new ArrayList<>();
        int[] colors = {0x44dcc3, 0x4a90e2, 0xf5a623};
        for (int i = 0; i < colors.length; i++) {
            banners.add(map("picture", image("banner" + (i + 1), colors[i]), "url", HYBRID + "banner" + (i + 1)));
        }
        return map("index_img", banners,
                "my", map("nickname", me.nickname, "store_name", me.storeName, "industry", name(INDUSTRIES, me.industryId),
                        "my_user_sum", String.valueOf(me.customers.size()), "store_logo", logo(me)),
                "num", map("potential", String.valueOf(me.customers.size()), "ai", String.valueOf(nearby(me).size()),
                        "swap", String.valueOf(asked), "extension", String.valueOf(published)),
                "seat_img", map("picture", image("seat", 0x4a90e2), "url", HYBRID + "video"),
                "yez_img", map("picture", image("yez", 0xf5a623), "url", HYBRID + "sharec"));
    }

    private Map<String, Object> personalCenter(User me) {
        List<String> owners = new ArrayList<>();
        for (Order o : orders) {
            if (!o.paid || !o.userId.equals(me.id)) continue;
            for (String id : o.advs) {
                if (!owners.contains(advOwner(id).avatar) && owners.size() < 5) owners.add(advOwner(id).avatar);
            }
        }
        Map<String, Object> adv = map("slogan", "让附近的客户看到你");
        for (int i = 0; i < 5; i++) adv.put("img" + (i + 1), i < owners.size() ? owners.get(i) : "0");
        int prizes = 0;
        for (Map<String, Object> r : resources) {
            if (r.get("user_id").equals(me.id) && !r.get("prize_id").equals("")) prizes++;
        }
        return map("userInfo", userInfo(me, me), "wallet", map("balance", me.balance.toPlainString(), "wx_bind", me.wxBind),
                "adv", adv, "service", map("count", String.valueOf(me.services.size())), "prize", map("count", String.valueOf(prizes)));
    }

    private Map<String, Object> applyTrade(User me, Map<String, String> f) {
        User b = users.get(f.get("user_b_id"));
        if (!"2".equals(f.get("relation_type"))) return res(400, "不支持的申请类型", null);
        if (b == null || !b.skip.isEmpty()) return res(400, "该商家不存在", null);
        if (b == me) return res(400, "不能向自己发起申请", null);
        Relation open = openRelation(me, b);
        if (open != null) return res(400, open.status.equals("0") ? "申请已发送，请等待对方答复" : "你们已经是合作伙伴", null);
        String today = LocalDate.now().toString();
        if (!today.equals(me.tradeDay)) {
            me.tradeDay = today;
            me.trades = 0;
        }
        if (!isVip(me) && me.trades >= FREE_TRADES_PER_DAY) return res(429, "今日免费申请次数已用完，开通会员可无限申请", null);
        me.trades++;
        Relation r = new Relation();
        r.id = String.valueOf(++seq);
        r.a = me.id;
        r.b = b.id;
        r.time = now();
        relations.add(r);
        return res(200, "申请已发送", null);
    }

    private Map<String, Object> ask(User me, Map<String, String> f) {
        for (Relation r : relations) {
            if (!r.a.equals(f.get("user_b_id")) || !r.b.equals(me.id) || !r.status.equals("0")) continue;
            if ("1".equals(f.get("relation_status"))) {
                r.status = "1";
                r.end = now() + PARTNER_DAYS * 86400L;
                return res(200, "已同意交换申请", null);
            } else if ("2".equals(f.get("relation_status"))) {
                r.status = "2";
                r.reject = f.get("reject_cause");
                return res(200, "已拒绝交换申请", null);
            }
            return res(400, "状态错误", null);
        }
        return res(400, "没有待处理的申请", null);
    }

    private Map<String, Object> merchantInfo(User me, User u) {
        if (u == null || !u.skip.isEmpty()) return res(400, "该商家不存在", null);
        Relation r = openRelation(me, u);
        List<Object> images = new ArrayList<>(), services = new ArrayList<>();
        for (String[] p : u.photos) images.add(map("obj_url", p[1], "obj_id", u.storeId, "att_id", p[0]));
        for (String[] s : u.services) services.add(map("user_id", u.id, "service_id", s[0], "service_name", s[1]));
        return ok(map("nickname", u.nickname, "avatar_head", u.avatar, "intro", u.intro, "km", km(u, me), "unit_price", u.unitPrice,
                "clients_count", String.valueOf(u.customers.size()), "sale_count", String.valueOf(partners(u)),
                "click", r == null ? "2" : r.status.equals("0") ? "0" : "1",
                "storeInfo", map("store_name", u.storeName, "industry_name", name(INDUSTRIES, u.industryId), "details", u.details,
                        "storeImage", images),
                "service", services));
    }

    private Map<String, Object> myUsers(User me, Map<String, String> f) {
        List<Object> list = new ArrayList<>();
        if ("1".equals(f.get("type"))) {
            for (String[] c : me.customers) {
                list.add(map("finishtime", c[4], "originInfo", map("origin_describe", c[3]),
                        "userInfo", map("user_id", c[0], "nickname", c[1], "phone_num", c[2], "avatar_head", "", "km", "")));
            }
        } else if ("2".equals(f.get("type"))) {
            for (int i = relations.size() - 1; i >= 0; i--) {
                Relation r = relations.get(i);
                String status = listStatus(r), wanted = f.get("relation_status");
                if (!r.a.equals(me.id) && !r.b.equals(me.id) || !wanted.isEmpty() && !wanted.equals(status)) continue;
                User other = users.get(r.a.equals(me.id) ? r.b : r.a);
                Map<String, Object> info = userInfo(other, me);
                info.putAll(map("reject", r.reject, "prices", other.unitPrice,
                        "storeInfo", map("store_name", other.storeName, "industry_name", name(INDUSTRIES, other.industryId))));
                list.add(map("team_user_id", r.id, "active_user_id", r.a, "passive_user_id", r.b, "relation_status", status,
                        "end_time", String.valueOf(r.end), "userInfo", info));
            }
        } else {
            return res(400, "类型错误", null);
        }
        return ok(page(list, f.get("page")));
    }

    private Map<String, Object> advList(User me, Map<String, String> f) {
        String[] g = row(GOODS, f.get("goods_id"));
        if (g == null) return res(400, "广告类型不存在", null);
        String industry = f.get("industry_id");
        List<Object> list = new ArrayList<>();
        for (User u : users.values()) {
            String id = g[0] + "_" + u.id;
            boolean inIndustry = industry.isEmpty() || industry.equals(u.industryId)
                    || row(INDUSTRIES, u.industryId) != null && industry.equals(row(INDUSTRIES, u.industryId)[1]);
            if (u == me || !u.skip.isEmpty() || !inIndustry || sold(id)) continue;
            list.add(map("adv_id", id, "goods_id", g[0], "goods_name", g[1], "goods_price", g[2],
                    "goods_image", image("goods_" + g[0], 0x4a90e2), "user_id", u.id, "select", me.cart.contains(id) ? "1" : "0",
                    "userInfo", userInfo(u, me)));
        }
        return ok(page(list, f.get("page")));
    }

    private Map<String, Object> submitCart(User me, Map<String, String> f) {
        List<String> ids = new ArrayList<>();
        for (String id : f.get("adv_object").split(",")) {
            if (!me.cart.contains(id.trim())) return res(400, "请先将广告位加入购物车", null);
            if (!ids.contains(id.trim())) ids.add(id.trim());
        }
        if (ids.removeIf(this::sold)) {
            me.cart.removeIf(this::sold);
            return res(400, "部分广告位已售出，请重新选择", null);
        }
        orders.removeIf(o -> o.userId.equals(me.id) && !o.paid); // a new order replaces the one not paid
        Order o = new Order();
        o.id = String.valueOf(++seq);
        o.userId = me.id;
        o.advs.addAll(ids);
        o.time = now();
        o.price = cartTotals(ids)[0];
        orders.add(o);
        return cartAnswer(me, ids, "订单已提交");
    }

    /** The pay fields of the order not yet paid; paying itself happens only through payOrders. */
    private Map<String, Object> payOrder(User me, Map<String, String> f) {
        String payType = f.get("pay_type");
        List<String> ids = Arrays.asList(f.get("adv_object").split(","));
        for (Order o : orders) {
            if (o.userId.equals(me.id) && !o.paid && o.advs.containsAll(ids) && ids.containsAll(o.advs)) {
                if (!payType.equals("1") && !payType.equals("2")) return res(400, "请选择支付方式", null);
                return ok(payFields("A" + o.time + o.id, o.price, "广告位", payType));
            }
        }
        return res(400, "订单已失效，请重新提交", null);
    }

    private Map<String, Object> releaseList(User me, Map<String, String> f) {
        String goodsId = f.get("goods_id");
        if (row(GOODS, goodsId) == null) return res(400, "广告类型不存在", null);
        List<Object> list = new ArrayList<>();
        for (Order o : orders) {
            for (int i = 0; o.paid && o.userId.equals(me.id) && i < o.advs.size(); i++) {
                String id = o.advs.get(i), product = o.id + "-" + i;
                User owner = advOwner(id);
                if (owner == null || !id.startsWith(goodsId + "_") || o.used.contains(product)) continue;
                list.add(map("order_id", o.id, "order_product_id", product, "adv_id", id, "nickname", owner.nickname,
                        "avatar_head", owner.avatar, "store_name", owner.storeName, "industry_id", owner.industryId,
                        "industry_name", name(INDUSTRIES, owner.industryId), "myc", String.valueOf(owner.customers.size()),
                        "jobs_id", "1"));
            }
        }
        return ok(map("usertime", String.valueOf(now()), "useradv", list));
    }

    private Map<String, Object> addResource(User me, Map<String, String> f, List<String[]> up) {
        if (f.get("res_name").isEmpty()) return res(400, "请填写广告标题", null);
        if (uploaded(up, "pic").isEmpty()) return res(400, "请上传广告图片", null);
        String prizeId = f.get("prize_id");
        if (!prizeId.isEmpty() && (row(PRIZES, prizeId) == null || num(f.get("prize_num")) < 1)) {
            return res(400, "请选择奖品并填写数量", null);
        }
        List<String> slots = new ArrayList<>();
        for (Map<?, ?> slot : slots(f.get("order_adv_id"))) {
            String product = String.valueOf(slot.get("order_product_id"));
            for (Order o : orders) {
                int i = product.startsWith(o.id + "-") ? (int) num(product.substring(o.id.length() + 1)) : -1;
                if (o.paid && o.userId.equals(me.id) && i >= 0 && i < o.advs.size() && !o.used.contains(product)) {
                    o.used.add(product);
                    slots.add(o.advs.get(i));
                }
            }
        }
        if (slots.isEmpty()) return res(400, "请选择需要发布的广告", null);
        resources.add(map("res_id", String.valueOf(++seq), "user_id", me.id, "res_name", f.get("res_name"),
                "tag_id", f.get("tag_id"), "res_details", f.get("res_details"), "prize_id", prizeId,
                "prize_num", prizeId.isEmpty() ? "0" : f.get("prize_num"), "pics", uploaded(up, "pic"), "advs", slots,
                "addtime", String.valueOf(now())));
        return res(200, "发布成功", null);
    }

    /** The ad slots picked for publishing: a JSON list of {adv_id, order_product_id}, as is or as the app's CryptoUtil
     *  sends it (AES/CBC/PKCS5 with the empty key and IV, that is 16 zero bytes each, then Base64). */
    private static List<Map<?, ?>> slots(String posted) {
        String json = posted;
        try {
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
            json = new String(aes.doFinal(Base64.getDecoder().decode(posted)), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException notEncrypted) {
        }
        try {
            Map<?, ?>[] list = GSON.fromJson(json, Map[].class);
            return list == null ? new ArrayList<>() : Arrays.asList(list);
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }
}
