/*
 * Stand-in for the LeanCloud backend, Aliyun's CreateToken API and WeChat's OAuth API,
 * for tests and the start only. It is not the real service and holds nothing between runs.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A small in-memory HTTP server on 127.0.0.1 that starts empty and answers from what was stored.
 *
 * <ul>
 *   <li>{@code static StubServer start()} starts on a free port and sets the System properties
 *       {@code lingo.lc.server}, {@code lingo.nls.token.url} and {@code lingo.wx.api} to {@link #url()}.</li>
 *   <li>{@code String url()} is the base URL, e.g. {@code http://127.0.0.1:4711} (no trailing slash);
 *       {@code void stop()}.</li>
 *   <li>{@code Map<String,Object> insert(String className, Map<String,Object> fields)} stores a row and
 *       returns it with objectId, createdAt, updatedAt. java.util.Date values become LeanCloud Dates.
 *       Users live in "_User" (a "password" field makes them able to log in).</li>
 *   <li>{@code List<Map<String,Object>> rows(String className)} copies of the stored rows, oldest first
 *       (raw: "_User" rows include password and sessionToken, which the REST answers hide).</li>
 *   <li>{@code Map<String,Object> update(String className, String objectId, Map<String,Object> fields)}.</li>
 *   <li>{@code void markPaid(String orderId)} sets payStatus true on that OrderList row; an order
 *       that turns paid extends its user's vipEndAt by the days of its ChargeProducts row.</li>
 *   <li>{@code void clear()} forgets everything stored.</li>
 *   <li>{@code void wechatCode(String code, String openId, String nickname, String headImgUrl)}
 *       registers a one-time WeChat auth code.</li>
 * </ul>
 * Serves: LeanCloud REST under /1.1/ (classes, users, login, functions), Aliyun CreateToken at
 * GET /?Action=CreateToken (keys from "AliAccessKey" rows: akId, akSecret), WeChat /sns/oauth2/access_token
 * and /sns/userinfo. Cloud functions store rows in "OrderList" (pay, wxpay, huaweiPay) and "TingwuTask";
 * issued Aliyun tokens are stored in "NlsToken". Each "_User" row gets a unique numeric shortId; a
 * "FreeDevice" row saved without freeTime gets the System property {@code stubserver.trial.seconds}
 * (default 120). Set the System property {@code stubserver.log=true} to print each request.
 */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .registerTypeHierarchyAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> lcDate(d))
            .create();
    private static final Set<String> LANGUAGES = Set.of("fspk", "cn", "en", "yue", "ja", "ko");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final Map<String, List<JsonObject>> classes = new HashMap<>();
    private final Map<String, String[]> wxCodes = new HashMap<>();
    private final Map<String, String[]> wxTokens = new HashMap<>();
    private final Set<String> usedNonces = new HashSet<>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
    }

    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            s.http.start();
            System.setProperty("lingo.lc.server", s.url());
            System.setProperty("lingo.nls.token.url", s.url());
            System.setProperty("lingo.wx.api", s.url());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the server until the process ends and prints its URL. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(start().url());
        Thread.currentThread().join();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        String url = url();
        http.stop(0);
        for (String key : new String[] {"lingo.lc.server", "lingo.nls.token.url", "lingo.wx.api"}) {
            if (url.equals(System.getProperty(key))) {
                System.clearProperty(key);
            }
        }
    }

    // ---- test API ----

    public synchronized Map<String, Object> insert(String className, Map<String, Object> fields) {
        return toMap(create(className, GSON.toJsonTree(fields).getAsJsonObject()));
    }

    public synchronized List<Map<String, Object>> rows(String className) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject row : table(className)) {
            out.add(toMap(row));
        }
        return out;
    }

    public synchronized Map<String, Object> update(String className, String objectId, Map<String, Object> fields) {
        JsonObject row = find(className, objectId);
        if (row == null) {
            throw new IllegalArgumentException("no " + className + " row " + objectId);
        }
        apply(row, GSON.toJsonTree(fields).getAsJsonObject());
        return toMap(row);
    }

    public synchronized void markPaid(String orderId) {
        JsonObject order = first("OrderList", "orderId", orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        boolean wasPaid = order.get("payStatus").getAsBoolean();
        order.addProperty("payStatus", true);
        order.addProperty("updatedAt", iso(new Date()));
        JsonObject user = first("_User", "shortId", str(order, "userId"));
        JsonObject product = first("ChargeProducts", "productId", str(order, "productId"));
        if (!wasPaid && user != null && product != null && product.has("days")) {
            JsonElement end = user.get("vipEndAt");
            long from = Math.max(System.currentTimeMillis(), end == null || end.isJsonNull() ? 0 : parseIso(str(end)).getTime());
            user.add("vipEndAt", lcDate(new Date(from + product.get("days").getAsLong() * 86_400_000L)));
            user.addProperty("updatedAt", iso(new Date()));
        }
    }

    /** Forgets everything stored, as a new server would start. */
    public synchronized void clear() {
        classes.clear();
        wxCodes.clear();
        wxTokens.clear();
        usedNonces.clear();
    }

    public synchronized void wechatCode(String code, String openId, String nickname, String headImgUrl) {
        wxCodes.put(code, new String[] {openId, nickname, headImgUrl});
    }

    // ---- HTTP ----

    private static final class Answer extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonElement body;

        Answer(int status, JsonElement body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private static Answer lcError(int status, int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("error", message);
        return new Answer(status, o);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement out;
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            synchronized (this) {
                out = route(ex, body);
            }
            if (ex.getRequestMethod().equals("POST") && out.isJsonObject()
                    && out.getAsJsonObject().has("createdAt") && !ex.getRequestURI().getPath().startsWith("/1.1/login")) {
                status = 201;
            }
        } catch (Answer a) {
            status = a.status;
            out = a.body;
        } catch (RuntimeException e) {
            status = 500;
            out = lcError(500, 1, String.valueOf(e)).body;
        }
        if (Boolean.getBoolean("stubserver.log")) {
            System.out.println("stubserver " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body
                    + " session=" + ex.getRequestHeaders().getFirst("X-LC-Session") + " -> " + status + " " + out);
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonElement route(HttpExchange ex, String body) {
        String method = ex.getRequestMethod();
        String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (p.length == 1 && p[0].isEmpty() && "CreateToken".equals(q.get("Action"))) {
            return createToken(ex.getRequestURI().getRawQuery(), q);
        }
        if (p.length >= 2 && p[0].equals("sns")) {
            return p[1].equals("oauth2") ? wxAccessToken(q) : wxUserInfo(q);
        }
        if (p.length < 2 || !p[0].equals("1.1")) {
            throw lcError(404, 404, "Not found: " + ex.getRequestURI().getPath());
        }
        // Only the presence of X-LC-Id is checked here; LeanCloud also requires a valid app key
        // (X-LC-Key or X-LC-Sign) and rejects a request that lacks one.
        if (ex.getRequestHeaders().getFirst("X-LC-Id") == null) {
            throw lcError(401, 401, "Unauthorized.");
        }
        String session = ex.getRequestHeaders().getFirst("X-LC-Session");
        JsonObject json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String cls = p[1].equals("users") ? "_User" : p[1].equals("classes") && p.length > 2 ? p[2] : null;
        String id = p[1].equals("users") && p.length > 2 ? p[2] : p[1].equals("classes") && p.length > 3 ? p[3] : null;
        if (p[1].equals("login") && method.equals("POST")) {
            return login(json);
        }
        if (p[1].equals("functions") && p.length == 3 && method.equals("POST")) {
            JsonObject o = new JsonObject();
            o.add("result", function(p[2], json));
            return o;
        }
        if (cls == null) {
            throw lcError(404, 404, "Not found: " + ex.getRequestURI().getPath());
        }
        if ("me".equals(id) && cls.equals("_User")) {
            JsonObject user = first("_User", "sessionToken", session);
            if (user == null) {
                throw lcError(400, 211, "Could not find user.");
            }
            return visible(user, true);
        }
        if (id == null && method.equals("GET")) {
            return find(cls, q);
        }
        if (id == null && method.equals("POST")) {
            if (cls.equals("_User")) {
                return json.has("authData") && !json.has("password") ? authLogin(json, q) : signUp(json);
            }
            return saved(create(cls, json), q, true);
        }
        JsonObject row = find(cls, id);
        if (row == null) {
            throw lcError(404, 101, "Object not found.");
        }
        if (method.equals("GET")) {
            return visible(row, false);
        }
        // The user's session token is required only for the "_User" class. Any ACL stored on a row
        // of another class is not enforced, so any client may change that row, whereas LeanCloud
        // applies the per-object ACL.
        if (cls.equals("_User") && (session == null || !session.equals(str(row, "sessionToken")))) {
            throw lcError(400, 206, "The user cannot be altered by a client without the session.");
        }
        if (method.equals("PUT")) {
            json.remove("sessionToken");
            apply(row, json);
            return saved(row, q, false);
        }
        // DELETE on an object falls through to this 405 error in this stub, unlike LeanCloud,
        // where DELETE removes the object.
        throw lcError(405, 1, "Method not allowed.");
    }

    // ---- storage ----

    private List<JsonObject> table(String cls) {
        return classes.computeIfAbsent(cls, k -> new ArrayList<>());
    }

    private JsonObject create(String cls, JsonObject fields) {
        JsonObject row = new JsonObject();
        String now = iso(new Date());
        row.addProperty("objectId", hex(12));
        row.addProperty("createdAt", now);
        if (cls.equals("_User")) {
            row.addProperty("sessionToken", hex(16));
        }
        apply(row, fields);
        if (cls.equals("_User") && !row.has("shortId")) {
            long id = 100000 + table(cls).size();
            while (first(cls, "shortId", String.valueOf(id)) != null) {
                id++;
            }
            row.addProperty("shortId", String.valueOf(id));
        }
        if (cls.equals("FreeDevice") && !row.has("freeTime")) {
            // the backend's column default: a new device's trial seconds
            row.addProperty("freeTime", Integer.getInteger("stubserver.trial.seconds", 120));
        }
        table(cls).add(row);
        return row;
    }

    /** Copies sent fields onto the row, applying the simple "__op" operations the SDK may send. */
    private static void apply(JsonObject row, JsonObject fields) {
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            String key = e.getKey();
            JsonElement v = e.getValue();
            if (key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt")) {
                continue;
            }
            JsonElement op = v.isJsonObject() ? v.getAsJsonObject().get("__op") : null;
            if (op == null) {
                row.add(key, v.deepCopy());
                continue;
            }
            JsonObject o = v.getAsJsonObject();
            JsonElement old = row.get(key);
            // Only Delete, Increment and Decrement are handled. The array operations that
            // LeanCloud accepts (Add, AddUnique, Remove) and its other operations reach the
            // default case here and give a 400 error.
            switch (op.getAsString()) {
                case "Delete":
                    row.remove(key);
                    break;
                case "Increment":
                case "Decrement":
                    double sign = op.getAsString().equals("Increment") ? 1 : -1;
                    double sum = (old == null || old.isJsonNull() ? 0 : old.getAsDouble())
                            + sign * o.get("amount").getAsDouble();
                    row.add(key, sum == Math.rint(sum) ? new JsonPrimitive((long) sum) : new JsonPrimitive(sum));
                    break;
                default:
                    throw lcError(400, 1, "Unsupported operation: " + op.getAsString());
            }
        }
        row.addProperty("updatedAt", iso(new Date()));
    }

    private JsonObject find(String cls, String objectId) {
        return first(cls, "objectId", objectId);
    }

    private JsonObject first(String cls, String key, String value) {
        for (JsonObject row : table(cls)) {
            if (value != null && value.equals(str(row, key))) {
                return row;
            }
        }
        return null;
    }

    private JsonObject find(String cls, Map<String, String> q) {
        JsonObject where = q.containsKey("where") ? JsonParser.parseString(q.get("where")).getAsJsonObject()
                : new JsonObject();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject row : table(cls)) {
            if (matches(row, where)) {
                hits.add(row);
            }
        }
        if (q.containsKey("order")) {
            Comparator<JsonObject> order = (a, b) -> 0;
            for (String key : q.get("order").split(",")) {
                String field = key.startsWith("-") ? key.substring(1) : key;
                Comparator<JsonObject> byField = (a, b) -> compare(a.get(field), b.get(field));
                order = order.thenComparing(key.startsWith("-") ? byField.reversed() : byField);
            }
            hits.sort(order);
        }
        int skip = Math.min(hits.size(), Integer.parseInt(q.getOrDefault("skip", "0")));
        int limit = Integer.parseInt(q.getOrDefault("limit", "100"));
        JsonArray results = new JsonArray();
        for (JsonObject row : hits.subList(skip, Math.min(hits.size(), skip + Math.max(0, limit)))) {
            results.add(visible(row, false));
        }
        JsonObject out = new JsonObject();
        out.add("results", results);
        if ("1".equals(q.get("count"))) {
            out.addProperty("count", hits.size());
        }
        return out;
    }

    private static boolean matches(JsonObject row, JsonObject where) {
        for (Map.Entry<String, JsonElement> e : where.entrySet()) {
            JsonElement have = row.get(e.getKey());
            JsonElement want = e.getValue();
            boolean ops = want.isJsonObject() && want.getAsJsonObject().keySet().stream().anyMatch(k -> k.startsWith("$"));
            if (!ops) {
                if (!equal(have, want)) {
                    return false;
                }
                continue;
            }
            for (Map.Entry<String, JsonElement> c : want.getAsJsonObject().entrySet()) {
                JsonElement v = c.getValue();
                boolean ok;
                // Only $ne, $in and $exists are understood. LeanCloud also accepts comparison
                // operators such as $lt and $gt, and others such as $regex; here any of those
                // throws a 400 error.
                switch (c.getKey()) {
                    case "$ne": ok = !equal(have, v); break;
                    case "$in": ok = v.getAsJsonArray().asList().stream().anyMatch(x -> equal(have, x)); break;
                    case "$exists": ok = (have != null && !have.isJsonNull()) == v.getAsBoolean(); break;
                    default: throw lcError(400, 1, "Unsupported query operator: " + c.getKey());
                }
                if (!ok) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Query order: missing values first, numbers by value, Dates by time, others as text. */
    private static int compare(JsonElement a, JsonElement b) {
        boolean hasA = a != null && !a.isJsonNull();
        boolean hasB = b != null && !b.isJsonNull();
        if (!hasA || !hasB) {
            return Boolean.compare(hasA, hasB);
        }
        if (a.isJsonPrimitive() && b.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return str(a).compareTo(str(b));
    }

    private static boolean equal(JsonElement have, JsonElement want) {
        if (have == null || have.isJsonNull()) {
            return want == null || want.isJsonNull();
        }
        if (have.isJsonArray() && !want.isJsonArray()) {
            return have.getAsJsonArray().contains(want);
        }
        return have.equals(want);
    }

    /** A row as the REST API shows it: never the password, the session token only to its owner. */
    private static JsonObject visible(JsonObject row, boolean withSession) {
        JsonObject o = row.deepCopy();
        o.remove("password");
        if (!withSession) {
            o.remove("sessionToken");
        }
        return o;
    }

    private static JsonObject saved(JsonObject row, Map<String, String> q, boolean created) {
        if ("true".equals(q.get("fetchWhenSave"))) {
            return visible(row, false);
        }
        JsonObject o = new JsonObject();
        o.add("objectId", row.get("objectId"));
        o.add(created ? "createdAt" : "updatedAt", row.get(created ? "createdAt" : "updatedAt"));
        return o;
    }

    // ---- users ----

    private JsonObject signUp(JsonObject json) {
        if (str(json, "username") == null || str(json, "username").isEmpty()) {
            throw lcError(400, 200, "Username is missing or empty");
        }
        if (str(json, "password") == null || str(json, "password").isEmpty()) {
            throw lcError(400, 201, "Password is missing or empty");
        }
        if (first("_User", "username", str(json, "username")) != null) {
            throw lcError(400, 202, "Username has already been taken.");
        }
        JsonObject row = create("_User", json);
        JsonObject o = new JsonObject();
        for (String k : new String[] {"objectId", "createdAt", "sessionToken"}) {
            o.add(k, row.get(k));
        }
        return o;
    }

    private JsonObject login(JsonObject json) {
        JsonObject user = first("_User", "username", str(json, "username"));
        if (user == null) {
            throw lcError(400, 211, "Could not find user.");
        }
        if (!str(json, "password").equals(str(user, "password"))) {
            throw lcError(400, 210, "The username and password mismatch.");
        }
        return visible(user, true);
    }

    private JsonObject authLogin(JsonObject json, Map<String, String> q) {
        JsonObject authData = json.getAsJsonObject("authData");
        for (String platform : authData.keySet()) {
            JsonObject data = authData.getAsJsonObject(platform);
            String openId = data.has("openid") ? str(data, "openid") : str(data, "uid");
            for (JsonObject user : table("_User")) {
                JsonElement known = user.has("authData") ? user.getAsJsonObject("authData").get(platform) : null;
                if (openId != null && known != null && known.isJsonObject()
                        && (openId.equals(str(known.getAsJsonObject(), "openid"))
                            || openId.equals(str(known.getAsJsonObject(), "uid")))) {
                    user.getAsJsonObject("authData").add(platform, data.deepCopy());
                    user.addProperty("updatedAt", iso(new Date()));
                    return visible(user, true);
                }
            }
        }
        if ("true".equals(q.get("failOnNotExist"))) {
            throw lcError(400, 211, "Could not find user.");
        }
        if (!json.has("username")) {
            json.addProperty("username", hex(12));
        }
        return visible(create("_User", json), true);
    }

    // ---- cloud functions ----

    private JsonElement function(String name, JsonObject params) {
        switch (name) {
            case "tingwuCreateUrl": {
                String language = str(params, "sourceLanguage");
                if (language == null || !LANGUAGES.contains(language)) {
                    throw lcError(400, 1, "Unsupported sourceLanguage: " + language);
                }
                String taskId = hex(16);
                String joinUrl = url().replace("http://", "wss://") + "/tingwu/meetings/" + taskId;
                JsonObject task = new JsonObject();
                task.addProperty("taskId", taskId);
                task.addProperty("meetingJoinUrl", joinUrl);
                task.addProperty("sourceLanguage", language);
                task.add("userId", params.get("userId"));
                create("TingwuTask", task);
                JsonObject data = new JsonObject();
                data.addProperty("meetingJoinUrl", joinUrl);
                data.addProperty("taskId", taskId);
                JsonObject o = new JsonObject();
                o.add("data", data);
                return o;
            }
            case "pay": {
                JsonObject order = order(params, "alipay");
                Map<String, String> biz = new LinkedHashMap<>();
                biz.put("out_trade_no", str(order, "orderId"));
                biz.put("total_amount", String.valueOf(params.get("total_amount")).replace("\"", ""));
                biz.put("subject", str(params, "subject"));
                biz.put("product_code", "QUICK_MSECURITY_PAY");
                Map<String, String> fields = new TreeMap<>();
                fields.put("app_id", "stubserver");
                fields.put("biz_content", GSON.toJson(biz));
                fields.put("charset", "utf-8");
                fields.put("method", "alipay.trade.app.pay");
                fields.put("sign_type", "HMAC-SHA1");
                fields.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                fields.put("version", "1.0");
                StringBuilder sb = new StringBuilder();
                fields.forEach((k, v) -> sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(enc(v)));
                return new JsonPrimitive(sb + "&sign=" + enc(hmacSha1("stubserver&", sb.toString())));
            }
            case "wxpay": {
                JsonObject order = order(params, "wxpay");
                Map<String, String> pay = new TreeMap<>();
                pay.put("appid", "stubserver");
                pay.put("partnerid", "stubserver");
                pay.put("prepayid", "wx" + hex(14));
                pay.put("package", "Sign=WXPay");
                pay.put("noncestr", hex(16));
                pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                StringBuilder sb = new StringBuilder();
                pay.forEach((k, v) -> sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(v));
                pay.put("sign", hmacSha1("stubserver&", sb.toString()));
                pay.put("out_order_no", str(order, "orderId"));
                return GSON.toJsonTree(pay);
            }
            case "huaweiPay":
                return order(params, "huawei").get("orderId");
            case "huaweiPayNotify": {
                JsonObject order = first("OrderList", "orderId", str(params, "orderId"));
                if (order == null) {
                    return new JsonPrimitive("order not found");
                }
                boolean paid = order.has("payStatus") && order.get("payStatus").getAsBoolean();
                return new JsonPrimitive(paid ? "" : "order not paid");
            }
            default:
                throw lcError(404, 1, "Cloud function not found: " + name);
        }
    }

    private JsonObject order(JsonObject params, String channel) {
        JsonObject o = new JsonObject();
        o.addProperty("orderId", hex(16));
        o.add("productId", params.get("productId"));
        o.add("userId", params.get("userId"));
        o.add("total_amount", params.get("total_amount"));
        o.add("subject", params.has("subject") ? params.get("subject") : params.get("description"));
        o.addProperty("payStatus", false);
        o.addProperty("channel", channel);
        return create("OrderList", o);
    }

    // ---- Aliyun CreateToken ----

    private JsonObject createToken(String rawQuery, Map<String, String> q) {
        // Timestamp must be present, but its value is never compared with the clock. Aliyun's RPC
        // signature check rejects a request whose timestamp is too far from the server time; this
        // stub accepts one of any age.
        for (String k : new String[] {"AccessKeyId", "Signature", "SignatureNonce", "Timestamp", "Version"}) {
            if (q.get(k) == null) {
                throw aliError(400, "MissingParameter", "The input parameter \"" + k + "\" that is mandatory for processing this request is not supplied.");
            }
        }
        if (!"HMAC-SHA1".equals(q.get("SignatureMethod")) || !"1.0".equals(q.get("SignatureVersion"))) {
            throw aliError(400, "InvalidParameter", "SignatureMethod must be HMAC-SHA1 and SignatureVersion 1.0.");
        }
        JsonObject key = first("AliAccessKey", "akId", q.get("AccessKeyId"));
        if (key == null) {
            throw aliError(404, "InvalidAccessKeyId.NotFound", "Specified access key is not found.");
        }
        TreeMap<String, String> sorted = new TreeMap<>(q);
        sorted.remove("Signature");
        StringBuilder canon = new StringBuilder();
        sorted.forEach((k, v) -> canon.append(canon.length() == 0 ? "" : "&").append(enc(k)).append('=').append(enc(v)));
        String expected = hmacSha1(str(key, "akSecret") + "&", "GET&%2F&" + enc(canon.toString()));
        if (!expected.equals(q.get("Signature"))) {
            throw aliError(400, "SignatureDoesNotMatch", "Specified signature is not matched with our calculation.");
        }
        if (!usedNonces.add(q.get("SignatureNonce"))) {
            throw aliError(400, "SignatureNonceUsed", "Specified signature nonce was used already.");
        }
        JsonObject token = new JsonObject();
        token.addProperty("Id", hex(16));
        token.addProperty("ExpireTime", System.currentTimeMillis() / 1000 + 24 * 3600);
        token.addProperty("UserId", key.has("userId") ? str(key, "userId") : str(key, "objectId"));
        JsonObject stored = token.deepCopy();
        stored.add("akId", key.get("akId"));
        create("NlsToken", stored);
        JsonObject o = new JsonObject();
        o.addProperty("RequestId", hex(16).toUpperCase());
        o.add("Token", token);
        return o;
    }

    private static Answer aliError(int status, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("RequestId", hex(16).toUpperCase());
        o.addProperty("Code", code);
        o.addProperty("Message", message);
        return new Answer(status, o);
    }

    // ---- WeChat ----

    private JsonObject wxAccessToken(Map<String, String> q) {
        String[] who = q.get("code") == null ? null : wxCodes.remove(q.get("code"));
        // Only appid is checked, and its value is not compared with any registered app. The secret
        // parameter, which WeChat requires with appid to exchange a code, is ignored here.
        if (q.get("appid") == null || q.get("appid").isEmpty()) {
            return wxError(41002, "appid missing");
        }
        if (who == null || !"authorization_code".equals(q.get("grant_type"))) {
            return wxError(40029, "invalid code");
        }
        String token = hex(24);
        wxTokens.put(token, who);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", hex(24));
        o.addProperty("openid", who[0]);
        o.addProperty("scope", "snsapi_userinfo");
        return o;
    }

    private JsonObject wxUserInfo(Map<String, String> q) {
        // A token issued by wxAccessToken stays valid until clear(), although the answer says
        // expires_in 7200. WeChat's access tokens stop working after that many seconds.
        String[] who = q.get("access_token") == null ? null : wxTokens.get(q.get("access_token"));
        if (who == null) {
            return wxError(40001, "invalid credential, access_token is invalid or not latest");
        }
        if (!who[0].equals(q.get("openid"))) {
            return wxError(40003, "invalid openid");
        }
        JsonObject o = new JsonObject();
        o.addProperty("openid", who[0]);
        o.addProperty("nickname", who[1]);
        o.addProperty("headimgurl", who[2]);
        return o;
    }

    private static JsonObject wxError(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", message);
        return o;
    }

    // ---- helpers ----

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    q.put(dec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : dec(pair.substring(i + 1)));
                }
            }
        }
        return q;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Percent-encoding as Aliyun's RPC signature expects it. */
    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String hmacSha1(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : str(e);
    }

    /** A value as text: a primitive's string, a LeanCloud Date's iso, else its JSON. */
    private static String str(JsonElement e) {
        if (e.isJsonObject() && "Date".equals(str(e.getAsJsonObject(), "__type"))) {
            return e.getAsJsonObject().get("iso").getAsString();
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String iso(Date d) {
        return isoFormat().format(d);
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static Date parseIso(String text) {
        try {
            return isoFormat().parse(text);
        } catch (java.text.ParseException e) {
            throw lcError(400, 1, "Invalid date: " + text);
        }
    }

    private static JsonObject lcDate(Date d) {
        JsonObject o = new JsonObject();
        o.addProperty("__type", "Date");
        o.addProperty("iso", iso(d));
        return o;
    }

    private static Map<String, Object> toMap(JsonObject row) {
        return GSON.fromJson(row, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
    }
}
