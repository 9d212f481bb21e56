// Stand-in for the SDK's own server, not the real one: a small localhost HTTP server that answers
// the requests the SDK client makes (sign-in, config, billing that always stays unpaid until a test
// marks an order paid, anti-addiction, messages, uploads, agreement pages). All state is in memory,
// seeded from /standin/sdk-server-seed.json on the class path. For tests and local runs only.
package standin.sdkserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class SdkServer {

    public static final String SEED_RESOURCE = "/standin/sdk-server-seed.json";
    /** The body cipher key the client passes to Utils.encrypt. */
    public static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";

    /** One received request: path, apitype ("" when none) and the decoded params. */
    public static final class Req {
        public final String method, path, apitype;
        public final JSONObject params;

        Req(String method, String path, String apitype, JSONObject params) {
            this.method = method; this.path = path; this.apitype = apitype; this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + (apitype.isEmpty() ? "" : " [" + apitype + "]") + " " + params.toJSONString();
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final SdkState state;
    private final String base;
    private final List<Req> requests = Collections.synchronizedList(new ArrayList<>());

    private SdkServer(HttpServer http, ExecutorService pool, SdkState state) {
        this.http = http; this.pool = pool; this.state = state;
        this.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // ---------------------------------------------------------------- test API

    /** Starts on a free port. */
    public static SdkServer start() { return start(0); }

    public static SdkServer start(int port) {
        JSONObject seed;
        try (InputStream in = SdkServer.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in == null) throw new IllegalStateException("seed not on the class path: " + SEED_RESOURCE);
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "sdk-standin-server");
                t.setDaemon(true);
                return t;
            });
            String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            SdkServer server = new SdkServer(http, pool,
                    SdkState.load(JSON.parseObject(seed.toJSONString().replace("${base}", base), Feature.OrderedField)));
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    /** http://127.0.0.1:&lt;port&gt;/ */
    public String getBaseUrl() { return base; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public List<Req> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    /** The requests with the given apitype. */
    public List<Req> requests(String apitype) {
        List<Req> out = new ArrayList<>();
        for (Req r : requests()) if (r.apitype.equals(apitype)) out.add(r);
        return out;
    }

    /** Billing stand-in: the order with this game_order_id counts as paid from now on. True if it existed already. */
    public boolean markPaid(String gameOrderId) { return state.markPaid(gameOrderId); }

    /** The order kept for this game_order_id, or null (live record). */
    public SdkState.Order order(String gameOrderId) { synchronized (state) { return state.orders.get(gameOrderId); } }

    /** The last verification code "sent by SMS" to this phone, or null. */
    public String lastCode(String phone) { synchronized (state) { return state.lastCodes.get(phone); } }

    /** Queues a message for /message; answers its id. */
    public String pushMessage(String userId, int msgType, String title, String message) {
        return state.pushMessage(userId, msgType, title, message);
    }

    /** The live, mutable config of an app (null when there is no such app). */
    public JSONObject config(String appId) {
        synchronized (state) {
            SdkState.App app = state.apps.get(appId);
            return app == null ? null : app.config;
        }
    }

    /** Drops an app: its config (and any signed request naming it) then answers a nonzero ret. */
    public boolean removeApp(String appId) { synchronized (state) { return state.apps.remove(appId) != null; } }

    /** The live user record for an account name (platform users are "&lt;platform_id&gt;_&lt;uid&gt;"), or null. */
    public SdkState.User user(String account) { return state.byAccount(account); }

    public SdkState.User userById(String userId) { synchronized (state) { return state.usersById.get(userId); } }

    /** Marks the seed's popup for another game id ("0": every game). */
    public void setPopupGame(String gameId) { synchronized (state) { state.popups.get(0).put("game_id", gameId); } }

    public void setGuestLimitSeconds(int seconds) { synchronized (state) { state.guestLimitSeconds = seconds; } }

    /** Adds play time (today) to an account, as if it had played that long. */
    public void addPlaySeconds(String account, long seconds) {
        synchronized (state) {
            SdkState.User u = state.byAccount(account);
            if (u == null) throw new IllegalArgumentException("no such account: " + account);
            u.rollDay();
            u.playMs += seconds * 1000L;
        }
    }

    public List<JSONObject> messageReports() { synchronized (state) { return new ArrayList<>(state.messageReports); } }

    public List<JSONObject> workOrders() { synchronized (state) { return new ArrayList<>(state.workOrders); } }

    public byte[] uploadedFile(String name) { synchronized (state) { return state.files.get(name); } }

    /** Direct access to the whole in-memory state (lock it while changing it). */
    public SdkState state() { return state; }

    public static void main(String[] args) throws Exception {
        SdkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18600);
        System.out.println("SDK stand-in server (not the real SDK server) at " + server.getBaseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod().toUpperCase();
            boolean post = "POST".equals(method);
            if (post && (path.equals("/api") || path.equals("/pay") || path.equals("/pay_check"))) {
                api(ex, path);
            } else if (post && (path.equals("/message") || path.equals("/message_report"))) {
                message(ex, path);
            } else if (path.equals("/app_config")) {
                JSONObject q = query(ex);
                record(method, path, "", q);
                JSONObject answer = state.checkSign(q);
                if (answer == null) {
                    answer = SdkState.ok(SdkState.obj("popup", state.allPopups()));
                }
                json(ex, answer);
            } else if (post && path.equals("/upload")) {
                upload(ex);
            } else if (path.equals("/protocol.html") || path.equals("/private.html") || path.equals("/cashier")) {
                record(method, path, "", query(ex));
                page(ex, path);
            } else if (path.equals("/download/game-update.apk")) {
                record(method, path, "", query(ex));
                send(ex, 200, "application/vnd.android.package-archive", updateApk());
            } else if (path.startsWith("/files/")) {
                record(method, path, "", query(ex));
                String name = path.substring("/files/".length());
                byte[] bytes;
                String type;
                synchronized (state) { bytes = state.files.get(name); type = state.fileTypes.get(name); }
                if (bytes == null) html(ex, 404, "文件不存在", "<p>没有这个文件：" + esc(name) + "</p>");
                else send(ex, 200, type, bytes);
            } else {
                record(method, path, "", query(ex));
                html(ex, 404, "404", "<p>Not found: " + esc(path) + "</p>");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                json(ex, SdkState.err(500, "服务器内部错误"));
            } catch (Exception ignored) {
                // the connection is gone
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        JSONObject p;
        try {
            p = decode(ex.getRequestBody().readAllBytes());
        } catch (Exception e) {
            record("POST", path, "", new JSONObject());
            json(ex, SdkState.err(1001, "请求数据解析失败"));
            return;
        }
        String apitype = SdkState.str(p, "apitype");
        if (apitype.isEmpty() && !path.equals("/api")) apitype = path.substring(1);
        record("POST", path, apitype, p);
        if (apitype.isEmpty()) {
            json(ex, SdkState.err(1001, "缺少apitype参数"));
            return;
        }
        JSONObject bad = "event".equals(apitype) ? null : state.checkSign(p);
        json(ex, bad != null ? bad : state.api(apitype, p, base));
    }

    private void message(HttpExchange ex, String path) throws IOException {
        JSONObject p;
        try {
            p = decode(ex.getRequestBody().readAllBytes());
        } catch (Exception e) {
            record("POST", path, "", new JSONObject());
            json(ex, SdkState.obj("code", 1001, "msg", "请求数据解析失败"));
            return;
        }
        record("POST", path, "", p);
        JSONObject bad = state.checkSign(p);
        if (bad != null) {
            json(ex, SdkState.obj("code", bad.get("ret"), "msg", bad.get("msg")));
        } else {
            json(ex, path.equals("/message") ? state.takeMessages(p) : state.report(p));
        }
    }

    /** Plain JSON when the body starts with "{", else Base64 of AES/ECB/PKCS5 with MD5(ENCRYPT_KEY). */
    static JSONObject decode(byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (!text.startsWith("{")) text = decrypt(text);
        JSONObject p = JSON.parseObject(text, Feature.OrderedField);
        if (p == null) throw new IllegalArgumentException("empty body");
        return p;
    }

    static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey());
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec aesKey() throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(ENCRYPT_KEY.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    private static JSONObject query(HttpExchange ex) {
        JSONObject q = new JSONObject(true);
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern DISPOSITION_NAME = Pattern.compile("(?i)\\bname=\"([^\"]*)\"");
    private static final Pattern DISPOSITION_FILE = Pattern.compile("(?i)\\bfilename=\"([^\"]*)\"");

    /** multipart/form-data: file, time, file_type, sign (over time and file_type). */
    private void upload(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher bm = BOUNDARY.matcher(ctype);
        JSONObject fields = new JSONObject(true);
        byte[] fileBytes = null;
        String fileName = "", fileType = null;
        if (bm.find()) {
            String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
            String delim = "--" + bm.group(1);
            int pos = all.indexOf(delim);
            while (pos >= 0) {
                int start = pos + delim.length();
                if (all.startsWith("--", start)) break;
                int next = all.indexOf("\r\n" + delim, start);
                if (next < 0) break;
                int headerEnd = all.indexOf("\r\n\r\n", start);
                if (headerEnd > 0 && headerEnd < next) {
                    String headers = all.substring(start, headerEnd);
                    Matcher nm = DISPOSITION_NAME.matcher(headers), fm = DISPOSITION_FILE.matcher(headers);
                    String name = nm.find() ? nm.group(1) : "";
                    byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
                    if (fm.find()) {
                        fileBytes = content;
                        String f = new String(fm.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                        fileName = f.substring(Math.max(f.lastIndexOf('/'), f.lastIndexOf('\\')) + 1);
                        Matcher tm = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
                        fileType = tm.find() ? tm.group(1) : null;
                    } else {
                        fields.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next + 2;
            }
        }
        JSONObject logged = new JSONObject(true);
        logged.putAll(fields);
        if (fileBytes != null) { logged.put("file", fileName); logged.put("file_size", fileBytes.length); }
        record("POST", "/upload", "", logged);
        JSONObject bad = state.checkSign(fields);
        if (bad == null && fileBytes == null) bad = SdkState.err(1001, "缺少上传文件");
        if (bad == null && fileBytes.length == 0) bad = SdkState.err(1001, "上传文件为空");
        if (bad == null && fileBytes.length > 10 * 1024 * 1024) bad = SdkState.err(1006, "文件过大");
        if (bad != null) {
            json(ex, bad);
            return;
        }
        String stored = state.storeFile(fileName, fileType, fileBytes);
        json(ex, SdkState.ok(SdkState.obj("file_url", base + "files/" + stored)));
    }

    private void page(HttpExchange ex, String path) throws IOException {
        if (path.equals("/protocol.html")) {
            html(ex, 200, "用户协议", "<h1>用户协议</h1><p>欢迎使用本游戏平台服务。注册或登录即表示您同意本协议。</p>"
                    + "<p>1. 您应妥善保管账号和密码，因保管不当造成的损失由您自行承担。</p>"
                    + "<p>2. 您应遵守国家法律法规及防沉迷规定，未成年人应在监护人指导下使用本服务。</p>"
                    + "<p>3. 平台币仅可用于本平台内的游戏消费，不可兑换为现金。</p>");
        } else if (path.equals("/private.html")) {
            html(ex, 200, "隐私政策", "<h1>隐私政策</h1><p>我们仅在提供服务所必需的范围内收集您的信息：</p>"
                    + "<p>1. 账号信息：账号、绑定的手机号；2. 实名信息：用于落实防沉迷要求；3. 设备信息：用于安全风控与统计。</p>"
                    + "<p>我们不会向第三方出售您的个人信息。</p>");
        } else {
            String no = SdkState.str(query(ex), "out_trade_no");
            String body = null;
            synchronized (state) {
                for (SdkState.Order o : state.orders.values()) {
                    if (!no.equals(o.outTradeNo)) continue;
                    String payWay = o.payType == 5 ? "支付宝" : o.payType == 6 ? "微信支付" : "其他";
                    body = "<h1>收银台</h1><p>订单号：" + esc(o.outTradeNo) + "</p><p>商品：" + esc(o.productName)
                            + "</p><p>金额：¥" + o.finalAmount.toPlainString() + "</p><p>支付方式：" + payWay
                            + "</p><p>状态：" + (o.paid ? "已支付" : "等待支付") + "</p>"
                            + "<p>本构建不包含计费服务，订单不会在此页面完成支付。</p>";
                }
            }
            if (body == null) html(ex, 404, "收银台", "<h1>收银台</h1><p>订单不存在：" + esc(no) + "</p>");
            else html(ex, 200, "收银台", body);
        }
    }

    private static byte[] updateApk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("README.txt");
            entry.setTime(0L); // a fixed time, so that every download gives the same bytes
            zip.putNextEntry(entry);
            zip.write("Stand-in update package from the SDK stand-in server; not a real APK.\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private void record(String method, String path, String apitype, JSONObject params) {
        requests.add(new Req(method, path, apitype, params));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void json(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toJSONString().replace("${base}", base).getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
        send(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }
}
