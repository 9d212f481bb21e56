// Stand-in for the SDK's own server, not the real one: the in-memory state (apps, users, sessions,
// orders, coupons, verification codes, messages, work orders, uploads) and the "apitype" handlers
// behind standin.sdkserver.SdkServer. Billing never takes money: an order is paid only when a test
// calls SdkServer.markPaid.
package standin.sdkserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SdkState {

    public static class App {
        public String appId, appKey;
        public JSONObject config = new JSONObject(true), msgConfig = new JSONObject(true);
    }

    public static class User {
        public String userId, account, password, sessionId = "", guid, phone = "", realName = "", idNumber = "";
        public String platformId = "", platformUid = "";
        public int isIdauth, pkgDiscount, platformCurrency;
        public long playMs, lastBeatMs;
        public LocalDate playDay = LocalDate.now();

        public long getPlaySeconds() { rollDay(); return playMs / 1000; }
        public boolean isVerified() { return isIdauth == 1; }
        /** Age from the 18-digit id number's birth date, -1 when unknown. */
        public int age() {
            LocalDate birth = birthDate(idNumber);
            return birth == null ? -1 : Period.between(birth, LocalDate.now()).getYears();
        }
        void rollDay() {
            if (!LocalDate.now().equals(playDay)) { playDay = LocalDate.now(); playMs = 0; }
        }
        JSONObject info() {
            return obj("user_id", userId, "session_id", sessionId, "user_name", account, "guid", guid, "is_idauth", isIdauth,
                    "is_bindphone", phone.isEmpty() ? 0 : 1, "pkg_discount", pkgDiscount, "platform_currency", platformCurrency);
        }
    }

    public static class Coupon {
        public int id, condition, price;
        public String userId;
        public long endTime;
        public boolean used;
    }

    public static class Order {
        public String outTradeNo, gameOrderId, appId, userId, productName = "";
        public String couponId = "0";
        public BigDecimal amount = BigDecimal.ZERO, finalAmount = BigDecimal.ZERO;
        public int payType;
        public boolean paid, currencySettled;
    }

    static class Code { String code, type; long expires; }

    final Map<String, App> apps = new LinkedHashMap<>();
    final Map<String, User> usersById = new LinkedHashMap<>();
    final Map<String, Coupon> coupons = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();          // by game_order_id
    final Map<String, Code> codes = new LinkedHashMap<>();            // by phone + "|" + type
    final Map<String, String> lastCodes = new LinkedHashMap<>();      // by phone
    final Map<String, Map<String, JSONObject>> inbox = new LinkedHashMap<>(); // user_id -> id -> message
    final Map<String, String> devices = new LinkedHashMap<>();        // device fingerprint -> unique_id
    final List<JSONObject> popups = new ArrayList<>(), messageReports = new ArrayList<>();
    final List<JSONObject> workOrders = new ArrayList<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final Map<String, String> fileTypes = new LinkedHashMap<>();
    int guestLimitSeconds = 3600, minorLimitSeconds = 5400;
    private long nextUserId = 100001, nextSeq = 1;
    private final SecureRandom random = new SecureRandom();

    /** Builds the state from the seed JSON (SdkServer.start has already put its base URL in place of "${base}"). */
    static SdkState load(JSONObject seed) {
        SdkState state = new SdkState();
        JSONObject limits = seed.getJSONObject("limits");
        if (limits != null) {
            state.guestLimitSeconds = limits.getIntValue("guest_seconds");
            state.minorLimitSeconds = limits.getIntValue("minor_seconds");
        }
        for (JSONObject a : list(seed, "apps")) {
            App app = new App();
            app.appId = a.getString("app_id"); app.appKey = a.getString("app_key");
            if (a.getJSONObject("config") != null) app.config.putAll(a.getJSONObject("config"));
            if (a.getJSONObject("msg_config") != null) app.msgConfig.putAll(a.getJSONObject("msg_config"));
            state.apps.put(app.appId, app);
        }
        for (JSONObject u : list(seed, "users")) {
            User user = new User();
            user.userId = u.getString("user_id"); user.account = u.getString("account");
            user.password = str(u, "password"); user.phone = str(u, "phone");
            user.realName = str(u, "real_name"); user.idNumber = str(u, "id_number");
            user.isIdauth = u.getIntValue("is_idauth"); user.pkgDiscount = u.getIntValue("pkg_discount");
            user.platformCurrency = u.getIntValue("platform_currency");
            user.guid = u.containsKey("guid") ? u.getString("guid") : md5("guid:" + user.userId);
            state.usersById.put(user.userId, user);
            state.nextUserId = Math.max(state.nextUserId, Long.parseLong(user.userId) + 1);
        }
        long now = System.currentTimeMillis() / 1000;
        for (JSONObject c : list(seed, "coupons")) {
            Coupon coupon = new Coupon();
            coupon.id = c.getIntValue("id"); coupon.condition = c.getIntValue("condition"); coupon.price = c.getIntValue("price");
            User owner = state.byAccount(c.getString("account"));
            coupon.userId = owner != null ? owner.userId : c.getString("user_id");
            coupon.endTime = now + c.getLongValue("valid_days") * 86400L;
            state.coupons.put(String.valueOf(coupon.id), coupon);
        }
        state.popups.addAll(list(seed, "popups"));
        for (JSONObject m : list(seed, "messages")) {
            User u = state.byAccount(m.getString("account"));
            if (u != null) state.pushMessage(u.userId, m.getIntValue("msg_type"), m.getString("title"), m.getString("message"));
        }
        return state;
    }

    private static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = o.getJSONArray(key);
        if (a != null) for (int i = 0; i < a.size(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    static String str(JSONObject o, String key) {
        Object v = o.get(key);
        return v == null ? "" : String.valueOf(v).trim();
    }

    /** An ordered JSON object from key, value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject ok(Object data) {
        return data == null ? obj("ret", 0, "msg", "成功") : obj("ret", 0, "msg", "成功", "data", data);
    }

    static JSONObject err(int ret, String msg) { return obj("ret", ret, "msg", msg); }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static LocalDate birthDate(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return null;
        try {
            LocalDate d = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return d.isAfter(LocalDate.now()) || d.getYear() < 1900 ? null : d;
        } catch (Exception e) {
            return null;
        }
    }

    synchronized User byAccount(String account) {
        if (account == null || account.isEmpty()) return null;
        for (User u : usersById.values()) if (account.equals(u.account)) return u;
        return null;
    }

    private User byPhone(String phone) {
        for (User u : usersById.values()) if (!phone.isEmpty() && phone.equals(u.phone)) return u;
        return null;
    }

    private String newSession() { return md5(System.nanoTime() + ":" + random.nextLong()); }

    private User newUser(String account, String password) {
        User u = new User();
        u.userId = String.valueOf(nextUserId++);
        u.account = account; u.password = password;
        u.guid = md5("guid:" + u.userId);
        usersById.put(u.userId, u);
        return u;
    }

    private JSONObject login(User u) {
        u.sessionId = newSession();
        return ok(u.info());
    }

    // ---------------------------------------------------------------- signature

    /** null when the sign matches the app's key (or, without app_id, any app's key). */
    synchronized JSONObject checkSign(Map<String, ?> p) {
        String appId = p.get("app_id") == null ? "" : String.valueOf(p.get("app_id"));
        String sign = p.get("sign") == null ? "" : String.valueOf(p.get("sign"));
        List<App> candidates = new ArrayList<>();
        if (!appId.isEmpty()) {
            App app = apps.get(appId);
            if (app == null) return err(1003, "应用不存在或已下线");
            candidates.add(app);
        } else {
            candidates.addAll(apps.values());
        }
        if (sign.isEmpty()) return err(1002, "缺少签名参数");
        for (App app : candidates) {
            for (int style = 0; style < 2; style++) {
                if (sign.equalsIgnoreCase(sign(p, app.appKey, style == 1))) return null;
            }
        }
        return err(1002, "签名错误");
    }

    /** Sorted "k=v&" pairs (no sign, no nulls) + "key=" + appKey, MD5. floatStyle renders decimals as Java floats. */
    static String sign(Map<String, ?> p, String appKey, boolean floatStyle) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : new TreeMap<>(p).entrySet()) {
            Object v = e.getValue();
            if ("sign".equals(e.getKey()) || v == null) continue;
            if (floatStyle && v instanceof BigDecimal) v = ((BigDecimal) v).floatValue();
            sb.append(e.getKey()).append('=').append(v).append('&');
        }
        return md5(sb.append("key=").append(appKey).toString());
    }

    // ---------------------------------------------------------------- apitype dispatch

    synchronized JSONObject api(String apitype, JSONObject p, String base) {
        App app = apps.get(str(p, "app_id"));
        switch (apitype) {
            case "config":
                return app == null ? err(1003, "应用不存在或已下线")
                        : app.config.isEmpty() ? err(1005, "游戏配置不存在") : ok(app.config.clone());
            case "msg_config":
                return app == null ? err(1003, "应用不存在或已下线") : ok(app.msgConfig.clone());
            case "event": return event(p);
            case "login": return doLogin(p);
            case "register": return register(p);
            case "register_phone": return registerPhone(p);
            case "platform_login": return platformLogin(p);
            case "send_code": return sendCode(p);
            case "create_order": return createOrder(p, app);
            case "pay": return pay(p, app, base);
            case "pay_check": return payCheck(p, app);
            default: break;
        }
        User u = usersById.get(str(p, "user_id"));
        if (u == null) return err(2003, "用户不存在，请重新登录");
        switch (apitype) {
            case "user_coupon_list": return couponList(u);
            case "bind_phone": return bindPhone(p, u, true);
            case "unbind_phone": return bindPhone(p, u, false);
            case "modify_password": return modifyPassword(p, u);
            case "realname_auth": return realnameAuth(p, u);
            case "realname_query": return ok(obj("is_idauth", u.isIdauth));
            case "heartbeat":
            case "enter_server": return heartbeat(u);
            case "anti_addiction_check":
                return isMinor(u) && u.getPlaySeconds() >= minorLimitSeconds ? err(-4001, "您今日的游戏时长已达上限，请注意休息") : ok(null);
            case "pay_limit_check": return payLimit(p, u);
            case "user_collection": return ok(null);
            case "work_order": return workOrder(p, u);
            default: return err(1004, "未知的接口类型: " + apitype);
        }
    }

    private JSONObject event(JSONObject p) {
        JSONObject d = p.getJSONObject("data");
        if (d == null) return err(1001, "缺少设备信息");
        String uniqueId = str(d, "device");
        if (uniqueId.isEmpty()) {
            String fingerprint = str(d, "app_id") + "|" + str(d, "pkg_name") + "|" + str(d, "brand") + "|"
                    + str(d, "model") + "|" + str(d, "os_version") + "|" + str(d, "oaid") + "|" + str(d, "screen");
            uniqueId = devices.get(fingerprint);
            if (uniqueId == null) {
                uniqueId = "u" + md5(fingerprint + "|" + random.nextLong()).substring(0, 24);
                devices.put(fingerprint, uniqueId);
            }
        }
        return ok(obj("unique_id", uniqueId));
    }

    private JSONObject doLogin(JSONObject p) {
        String account = str(p, "account"), password = str(p, "password");
        if (account.isEmpty() || password.isEmpty()) return err(2001, "请输入账号和密码");
        User u = byAccount(account);
        if (u == null) u = byPhone(account);
        if (u == null || !password.equals(u.password)) return err(2001, "账号或密码错误");
        return login(u);
    }

    private JSONObject register(JSONObject p) {
        String account = str(p, "account"), password = str(p, "password");
        if (!account.matches("[A-Za-z0-9_]{4,20}")) return err(2006, "账号须为4-20位字母、数字或下划线");
        if (!password.matches("[A-Za-z0-9]{6,20}")) return err(2007, "密码须为6-20位字母或数字");
        if (byAccount(account) != null || byPhone(account) != null) return err(2002, "该账号已被注册");
        return login(newUser(account, password));
    }

    private JSONObject useCode(String phone, String type, String code) {
        Code c = codes.get(phone + "|" + type);
        if (code.isEmpty() || c == null || !c.code.equals(code) || c.expires < System.currentTimeMillis()) {
            return err(2004, "验证码错误或已过期");
        }
        codes.remove(phone + "|" + type);
        return null;
    }

    private JSONObject registerPhone(JSONObject p) {
        String phone = str(p, "phone"), password = str(p, "password");
        if (!phone.matches("1\\d{10}")) return err(2008, "手机号格式不正确");
        if (!password.matches("[A-Za-z0-9]{6,20}")) return err(2007, "密码须为6-20位字母或数字");
        if (byPhone(phone) != null || byAccount(phone) != null) return err(2002, "该手机号已注册");
        JSONObject bad = useCode(phone, "register", str(p, "code"));
        if (bad != null) return bad;
        User u = newUser(phone, password);
        u.phone = phone;
        return login(u);
    }

    private JSONObject platformLogin(JSONObject p) {
        String uid = str(p, "user_id"), platformId = str(p, "platform_id");
        if (uid.isEmpty() || platformId.isEmpty()) return err(1001, "缺少渠道用户信息");
        if (str(p, "lc_sign").isEmpty() || str(p, "lc_timestamp").isEmpty()) return err(2005, "渠道登录校验失败");
        User u = null;
        for (User x : usersById.values()) if (platformId.equals(x.platformId) && uid.equals(x.platformUid)) u = x;
        if (u == null) {
            u = newUser(platformId + "_" + uid, "");
            u.platformId = platformId;
            u.platformUid = uid;
        }
        return login(u);
    }

    private JSONObject sendCode(JSONObject p) {
        String phone = str(p, "phone"), type = str(p, "type");
        if (!phone.matches("1\\d{10}")) return err(2008, "手机号格式不正确");
        User owner = byPhone(phone);
        switch (type) {
            case "register": if (owner != null || byAccount(phone) != null) return err(2002, "该手机号已注册"); break;
            case "bind": if (owner != null) return err(2009, "该手机号已绑定其他账号"); break;
            case "unbind": if (owner == null) return err(2010, "该手机号未绑定账号"); break;
            default: return err(1001, "验证码类型错误");
        }
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.type = type;
        c.expires = System.currentTimeMillis() + 5 * 60 * 1000L;
        codes.put(phone + "|" + type, c);
        lastCodes.put(phone, c.code);
        return ok(obj("expire", 300));
    }

    private JSONObject bindPhone(JSONObject p, User u, boolean bind) {
        String phone = str(p, "phone");
        if (!phone.matches("1\\d{10}")) return err(2008, "手机号格式不正确");
        if (bind && !u.phone.isEmpty()) return err(2011, "该账号已绑定手机号");
        if (bind && byPhone(phone) != null) return err(2009, "该手机号已绑定其他账号");
        if (!bind && !phone.equals(u.phone)) return err(2012, "该手机号不是本账号绑定的手机号");
        JSONObject bad = useCode(phone, bind ? "bind" : "unbind", str(p, "code"));
        if (bad != null) return bad;
        u.phone = bind ? phone : "";
        return ok(obj("is_bindphone", bind ? 1 : 0));
    }

    private JSONObject modifyPassword(JSONObject p, User u) {
        if (u.password.isEmpty() || !u.password.equals(str(p, "old_password"))) return err(2013, "原密码错误");
        String pw = str(p, "new_password");
        if (!pw.matches("[A-Za-z0-9]{6,20}")) return err(2007, "密码须为6-20位字母或数字");
        u.password = pw;
        return ok(null);
    }

    private JSONObject realnameAuth(JSONObject p, User u) {
        String name = str(p, "real_name"), id = str(p, "id_number").toUpperCase();
        if (u.isIdauth == 1) return err(2014, "该账号已完成实名认证");
        if (name.isEmpty()) return err(2015, "请输入真实姓名");
        if (birthDate(id) == null) return err(2016, "身份证号码格式不正确");
        u.realName = name; u.idNumber = id; u.isIdauth = 1;
        return ok(obj("is_idauth", 1));
    }

    private boolean isMinor(User u) {
        int age = u.age();
        return u.isVerified() && age >= 0 && age < 18;
    }

    private JSONObject heartbeat(User u) {
        u.rollDay();
        long now = System.currentTimeMillis();
        if (u.lastBeatMs > 0) u.playMs += Math.max(0, Math.min(now - u.lastBeatMs, 600_000L));
        u.lastBeatMs = now;
        long played = u.playMs / 1000;
        if (!u.isVerified()) {
            return played >= guestLimitSeconds ? err(-4003, "您的游客体验时间已用完，游戏即将退出，请完成实名认证后再继续游戏")
                    : err(-4004, "您当前为游客模式，请尽快完成实名认证");
        }
        if (isMinor(u) && played >= minorLimitSeconds) return err(-4001, "您今日的游戏时长已达上限，请注意休息");
        return ok(obj("play_seconds", played));
    }

    private JSONObject payLimit(JSONObject p, User u) {
        BigDecimal amount = amount(p);
        if (!u.isVerified()) return err(-4001, "根据国家防沉迷规定，未实名认证的用户无法充值，请先完成实名认证");
        int age = u.age();
        if (age >= 0 && age < 16) return err(-4001, "根据国家防沉迷规定，未满16周岁的用户不能充值");
        if (age >= 16 && age < 18 && amount != null && amount.compareTo(BigDecimal.valueOf(50)) > 0) {
            return err(-4001, "根据国家防沉迷规定，16至18周岁的用户单次充值金额不得超过50元");
        }
        return ok(null);
    }

    private JSONObject workOrder(JSONObject p, User u) {
        if (str(p, "content").isEmpty()) return err(1001, "请填写问题描述");
        JSONObject w = obj("id", String.valueOf(nextSeq++), "user_id", u.userId);
        for (String k : new String[]{"account", "order_type", "contact", "phone", "email", "content"}) w.put(k, p.get(k));
        w.put("create_time", System.currentTimeMillis() / 1000);
        workOrders.add(w);
        return ok(obj("work_order_id", w.get("id")));
    }

    private JSONObject couponList(User u) {
        JSONArray out = new JSONArray();
        long now = System.currentTimeMillis() / 1000;
        for (Coupon c : coupons.values()) {
            if (!u.userId.equals(c.userId) || c.used || c.endTime <= now) continue;
            out.add(obj("id", c.id, "condition", c.condition, "price", c.price, "endTime", String.valueOf(c.endTime)));
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- orders and billing

    private static BigDecimal amount(JSONObject p) {
        try {
            BigDecimal a = new BigDecimal(str(p, "amount"));
            return a.signum() > 0 ? a.setScale(2, RoundingMode.HALF_UP) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private String newTradeNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", nextSeq++);
    }

    /** The order for game_order_id, made (or filled in, when only marked paid so far) for this user. */
    private Object orderFor(JSONObject p, App app, User u, BigDecimal amount) {
        String gameOrderId = str(p, "game_order_id");
        if (gameOrderId.isEmpty()) return err(3001, "缺少游戏订单号");
        Order o = orders.get(gameOrderId);
        if (o != null && o.userId != null && !o.userId.equals(u.userId)) return err(3005, "订单号重复");
        if (o == null) {
            o = new Order();
            o.gameOrderId = gameOrderId;
            orders.put(gameOrderId, o);
        }
        if (o.outTradeNo == null) o.outTradeNo = newTradeNo();
        o.userId = u.userId; o.appId = app.appId; o.amount = amount;
        if (o.finalAmount.signum() == 0) o.finalAmount = amount;
        o.productName = keep(o.productName, str(p, "product_name"));
        return o;
    }

    private static String keep(String old, String v) { return v.isEmpty() ? old : v; }

    private JSONObject createOrder(JSONObject p, App app) {
        if (app == null) return err(1003, "应用不存在或已下线");
        User u = usersById.get(str(p, "user_id"));
        if (u == null) return err(2003, "用户不存在，请重新登录");
        BigDecimal amount = amount(p);
        if (amount == null) return err(3002, "订单金额错误");
        Object r = orderFor(p, app, u, amount);
        if (r instanceof JSONObject) return (JSONObject) r;
        Order o = (Order) r;
        return ok(obj("out_trade_no", o.outTradeNo, "game_order_id", o.gameOrderId, "amount", o.amount));
    }

    private JSONObject pay(JSONObject p, App app, String base) {
        if (app == null) return err(1003, "应用不存在或已下线");
        User u = usersById.get(str(p, "user_id"));
        if (u == null) return err(2003, "用户不存在，请重新登录");
        BigDecimal amount = amount(p);
        if (amount == null) return err(3002, "订单金额错误");
        int payType = p.getIntValue("pay_type");
        if (payType != 5 && payType != 6 && payType != 9) return err(3003, "不支持的支付方式");
        // price after the coupon or the package discount (never both)
        BigDecimal finalAmount = amount;
        String couponId = str(p, "coupon_id");
        int discount = p.getIntValue("pkg_discount");
        if (!couponId.isEmpty() && !"0".equals(couponId)) {
            Coupon c = coupons.get(couponId);
            if (c == null || !u.userId.equals(c.userId) || c.used || c.endTime <= System.currentTimeMillis() / 1000) {
                return err(3006, "优惠券不可用");
            }
            if (BigDecimal.valueOf(c.condition).compareTo(amount) > 0) return err(3007, "未满足优惠券使用条件");
            finalAmount = amount.subtract(BigDecimal.valueOf(c.price)).max(new BigDecimal("0.01"));
        } else if (discount > 0) {
            if (discount != u.pkgDiscount || discount > 100) return err(3008, "折扣信息已变更，请重新打开支付页面");
            finalAmount = amount.multiply(BigDecimal.valueOf(discount)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        } else {
            couponId = "0";
        }
        Object r = orderFor(p, app, u, amount);
        if (r instanceof JSONObject) return (JSONObject) r;
        Order o = (Order) r;
        if (!o.paid) {
            o.payType = payType;
            o.couponId = couponId;
            o.finalAmount = finalAmount.setScale(2, RoundingMode.HALF_UP);
        }
        if (payType != 9) {
            return ok(obj("pay_url", base + "cashier?out_trade_no=" + o.outTradeNo, "out_trade_no", o.outTradeNo));
        }
        if (!SdkState.md5(u.password + "YOUR_PLATFORM_KEY").equals(str(p, "pay_extend")) || u.password.isEmpty()) {
            return err(3009, "支付密码错误");
        }
        int fen = o.finalAmount.multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.HALF_UP).intValue();
        if (!o.currencySettled && u.platformCurrency < fen) return err(3010, "余额不足");
        if (!o.paid) return err(3011, "支付未完成：订单尚未付款，请稍后重试");
        if (!o.currencySettled) {
            u.platformCurrency -= fen;
            o.currencySettled = true;
        }
        return ok(obj("platform_currency", u.platformCurrency, "out_trade_no", o.outTradeNo));
    }

    private JSONObject payCheck(JSONObject p, App app) {
        if (app == null) return err(1003, "应用不存在或已下线");
        Order o = orders.get(str(p, "game_order_id"));
        if (o == null || o.outTradeNo == null || !app.appId.equals(o.appId)) return err(2, "订单不存在");
        if (!o.paid) return err(1, "订单未支付");
        return ok(obj("game_order_id", o.gameOrderId, "out_trade_no", o.outTradeNo, "amount", o.finalAmount));
    }

    synchronized boolean markPaid(String gameOrderId) {
        Order o = orders.get(gameOrderId);
        boolean existed = o != null;
        if (o == null) {
            o = new Order();
            o.gameOrderId = gameOrderId;
            orders.put(gameOrderId, o);
        }
        o.paid = true;
        Coupon c = coupons.get(o.couponId);
        if (c != null && java.util.Objects.equals(c.userId, o.userId)) c.used = true;
        return existed;
    }

    // ---------------------------------------------------------------- messages and uploads

    synchronized String pushMessage(String userId, int msgType, String title, String message) {
        String id = String.valueOf(nextSeq++);
        JSONObject m = obj("id", id, "msgType", msgType, "title", title, "message", message,
                "createTime", System.currentTimeMillis() / 1000, "state", 0);
        inbox.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(id, m);
        return id;
    }

    /** /message: hands over, then forgets, the user's waiting messages. Answers use "code". */
    synchronized JSONObject takeMessages(JSONObject p) {
        User u = usersById.get(str(p, "user_id"));
        if (u == null) return obj("code", 2003, "msg", "用户不存在");
        String guid = str(p, "guid");
        if (!guid.isEmpty() && !guid.equals(u.guid)) return obj("code", 2017, "msg", "用户信息不匹配");
        Map<String, JSONObject> waiting = inbox.remove(u.userId);
        JSONObject data = new JSONObject(true);
        if (waiting != null) data.putAll(waiting);
        return obj("code", 0, "data", data);
    }

    synchronized JSONObject report(JSONObject p) {
        JSONObject r = obj("received", System.currentTimeMillis() / 1000);
        r.putAll(p);
        messageReports.add(r);
        return obj("code", 0);
    }

    synchronized String storeFile(String originalName, String contentType, byte[] bytes) {
        String ext = originalName.matches(".*\\.[A-Za-z0-9]{1,5}") ? originalName.substring(originalName.lastIndexOf('.')).toLowerCase() : "";
        String name = "f" + (nextSeq++) + "_" + md5(random.nextLong() + "").substring(0, 8) + ext;
        if (contentType == null || contentType.endsWith("*")) contentType = java.net.URLConnection.guessContentTypeFromName(name);
        files.put(name, bytes);
        fileTypes.put(name, contentType == null ? "application/octet-stream" : contentType);
        return name;
    }

    /** Every popup with the game it is for (game_id, "0" for all); the SDK picks the one it shows. */
    synchronized JSONArray allPopups() {
        JSONArray out = new JSONArray();
        for (JSONObject p : popups) out.add(p.clone());
        return out;
    }
}
