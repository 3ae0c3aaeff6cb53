/*
 * STAND-IN for two servers that can't be had here:
 *   1. the app's own backend behind RRApiService (host "api.account.example", paths "ntyyap/agmbrv/..."), and
 *   2. the Baidu AI endpoints the app calls on BdUrl: "oauth/2.0/token" and the picture translation
 *      "file/2.0/mt/pictrans/v1" (no served package translates pictures).
 * It is a small working HTTP server (com.sun.net.httpserver) on 127.0.0.1 with a free port. All state lives in
 * memory and is lost on stop(): users, sessions
 * (tokens), SMS codes, WeChat bindings, bills, budgets, secure settings and feedback (Accounts.java, Books.java).
 *
 * Use:   BackendStub s = BackendStub.start().pointAppHere();   // sets rr.api.host and rr.baidu.host
 *        ... s.lastSmsCode("13800138000") ...;  s.stop();
 * The app's RRApiConstants.getHost reads the JVM system properties "rr.api.host" (host type 1) and
 * "rr.baidu.host" (host type 3), falling back to its constants; both point at baseUrl() ("http://127.0.0.1:PORT/").
 *
 * Replies: envelope {"code", "message", "data"}, HTTP 200 whatever the code; success is code 200; an expired, ended
 * or deleted session is code 501 "请先登录"; other failures are code 500 (404 for an unknown path) with a readable
 * message; message is never null.
 *
 * Formats this stand-in defines (the real ones were not available):
 *  - One-click login (mobileOneClickAuth): the JVerification stand-in's loginToken is "phone:" + number, e.g.
 *    "phone:13800138000" (a leading "+86"/"86" and non-digits are dropped). Anything else is refused (code 500).
 *  - WeChat (wxAuth): the code names the WeChat account. An unbound code gives a user with an empty token and a
 *    uuid; wxAuthBindMobile {mobile, uuid, verifyCode} binds it to the phone's user (created when new) and logs in.
 *    Sending the same code again after binding logs straight in.
 *  - SMS codes are 4 digits, valid 5 minutes and once; each is printed to stdout ("[BackendStub] SMS ...").
 *  - Baidu: oauth/2.0/token issues a token for any non-empty client_id/client_secret with
 *    grant_type=client_credentials; the translation needs such a token and answers Baidu-style
 *    {error_code:"0", error_msg:"success", code:0, message:"success", data:{from, to, content:[], sumSrc:"",
 *    sumDst:"", pasteImg:<the received image, base64>}}.
 *  - Agreement pages are served at agreement/privacy.html, user.html, sdk.html and detail.html.
 *  - Update: offerUpdate's file is served at its downloadUrl, download/<versionId>.apk (HTTP 404 without a file).
 */
package com.rs.account.ben.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStub {
    public static final String API_HOST_PROPERTY = "rr.api.host";
    public static final String BAIDU_HOST_PROPERTY = "rr.baidu.host";
    static final String PREFIX = "ntyyap/agmbrv/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern ID_ROUTE = Pattern.compile(
            "(DELETE user/accountBooks/delDailyBill|DELETE user/accountBooks|GET user/accountBooks/yearBillList|DELETE user/budget)/(\\d+)\\.json");

    private final HttpServer server;
    private final ExecutorService pool;
    private final Books books = new Books();
    private final Accounts accounts = new Accounts(books);
    private final Map<String, String> baiduTokens = new HashMap<>(); // access_token -> client_id

    private BackendStub(HttpServer server, ExecutorService pool) {
        this.server = server;
        this.pool = pool;
    }

    /** Starts a server on 127.0.0.1 with a free port. */
    public static BackendStub start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            });
            BackendStub stub = new BackendStub(http, pool);
            http.createContext("/", stub::handle);
            http.setExecutor(pool);
            http.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** Points the app's RRApiConstants.getHost (both host types) at this server. */
    public BackendStub pointAppHere() {
        System.setProperty(API_HOST_PROPERTY, baseUrl());
        System.setProperty(BAIDU_HOST_PROPERTY, baseUrl());
        return this;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this phone (also printed to stdout), or null if none was sent. */
    public synchronized String lastSmsCode(String phone) { return accounts.lastSms.get(phone); }

    /** The version the update check offers (status 1), or null: no newer version (status 0). */
    private volatile Map<String, Object> offeredUpdate;

    /** The offered version's file, served at its download address; null: that address answers HTTP 404. */
    private volatile byte[] offeredFile;

    /**
     * Makes the update check offer this version as newer, with the download address
     * baseUrl() + "download/" + versionId + ".apk" serving [file] (a null versionId withdraws the offer).
     */
    public BackendStub offerUpdate(String versionId, String versionBody, byte[] file, String mustUpdate) {
        offeredFile = file;
        if (versionId == null) { offeredUpdate = null; return this; }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("downloadUrl", baseUrl() + "download/" + versionId + ".apk");
        info.put("mustUpdate", mustUpdate);
        info.put("versionBody", versionBody);
        info.put("versionId", versionId);
        offeredUpdate = info;
        return this;
    }

    /** A copy of the feedback received so far (fields as sent, plus id, userId and createTime). */
    public synchronized List<Map<String, Object>> feedback() { return new ArrayList<>(accounts.feedbackList()); }

    // ------------------------------------------------------------------ HTTP plumbing

    /** A failure answered as an envelope with this code and message. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    static ApiError fail(String message) { return new ApiError(500, message); }

    /** One parsed request: query string, form fields, JSON body and multipart parts. */
    static final class Req {
        String method, path, channel;
        List<String> tokens = new ArrayList<>();
        final Map<String, String> params = new HashMap<>();   // query, form and multipart text parts
        final Map<String, byte[]> files = new HashMap<>();    // multipart parts with a filename
        JsonObject json = new JsonObject();

        String param(String k) { return params.get(k); }

        /** The first non-empty "token" header (the app may send it twice: interceptor and header map). */
        String token() {
            for (String t : tokens) if (t != null && !t.isEmpty()) return t;
            return "";
        }

        int intParam(String k, int def) {
            String v = params.get(k);
            if (v == null || v.isEmpty()) return def;
            try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw fail("参数" + k + "格式错误"); }
        }

        String str(String k) { return str(json, k); }

        static String str(JsonObject o, String k) {
            JsonElement e = o.get(k);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        static BigDecimal dec(JsonObject o, String k) {
            try { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? null : e.getAsBigDecimal(); }
            catch (RuntimeException x) { throw fail("参数" + k + "格式错误"); }
        }

        static Long lng(JsonObject o, String k) {
            BigDecimal d = dec(o, k);
            return d == null ? null : d.longValue();
        }
    }

    private void handle(HttpExchange ex) {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] out;
        try {
            Object reply;
            try {
                Req req = read(ex);
                synchronized (this) { reply = route(req); }
            } catch (ApiError e) {
                reply = envelope(e.code, e.getMessage(), null);
            } catch (RuntimeException e) {
                reply = envelope(500, "服务器错误：" + e, null);
            }
            if (reply instanceof Download) {
                type = "application/vnd.android.package-archive";
                out = ((Download) reply).bytes;
            } else if (reply instanceof Page) {
                type = "text/html;charset=UTF-8";
                out = ((Page) reply).html.getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof Status) {
                status = ((Status) reply).status;
                out = GSON.toJson(((Status) reply).body).getBytes(StandardCharsets.UTF_8);
            } else {
                out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (IOException ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private record Page(String html) {}

    private record Download(byte[] bytes) {}

    private record Status(int status, Object body) {}

    static Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message == null ? "" : message);
        m.put("data", data);
        return m;
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        String raw = ex.getRequestURI().getRawPath();
        r.path = URLDecoder.decode(raw.startsWith("/") ? raw.substring(1) : raw, StandardCharsets.UTF_8);
        List<String> tokens = ex.getRequestHeaders().get("token");
        if (tokens != null) r.tokens = tokens;
        r.channel = ex.getRequestHeaders().getFirst("channel");
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        String lower = ct.toLowerCase();
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (lower.startsWith("multipart/")) {
            parseMultipart(body, ct, r);
        } else if (body.length > 0 && lower.contains("json")) {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) r.json = e.getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(400, "请求体不是合法的JSON");
            }
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body on its boundary; parts with a filename go to files, the rest to params. */
    private static void parseMultipart(byte[] body, String contentType, Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) throw new ApiError(400, "multipart缺少boundary");
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // CRLF before the next delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, contentEnd));
            Matcher name = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (Pattern.compile("(?i)filename=").matcher(head).find()) r.files.put(name.group(1), content);
                else r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ routing

    private Object route(Req r) {
        String p = r.path;
        if (p.startsWith(PREFIX)) return envelope(200, "success", api(r, r.method + " " + p.substring(PREFIX.length())));
        if (p.equals("oauth/2.0/token") && r.method.equals("POST")) return baiduToken(r);
        if (p.equals("file/2.0/mt/pictrans/v1") && r.method.equals("POST")) return translate(r);
        if (p.startsWith("agreement/") && r.method.equals("GET")) return agreementPage(p.substring("agreement/".length()));
        if (p.startsWith("download/") && r.method.equals("GET")) return download(p);
        throw new ApiError(404, "接口不存在：" + r.method + " " + p);
    }

    private Object api(Req r, String key) {
        switch (key) {
            case "POST configInfo/list.json": return updateConfig(r);
            case "POST protocol/config/getConfig.json": return agreements(r);
            case "POST user/touristsRegisterOrGetInfo.json": return accounts.touristOrGet(r);
            case "POST userAuth/mobileOneClickAuth.json": return accounts.oneClick(r);
            case "POST user/outAccount.json": return accounts.outAccount(r);
            case "POST userAuth/wxAuth.json": return accounts.wxAuth(r);
            case "POST userAuth/wxAuthBindMobile.json": return accounts.wxBind(r);
            case "POST user/phoneLoginAccount.json": return accounts.phoneLogin(r);
            case "POST user/writeOff.json": return accounts.writeOff(r);
            case "POST user/sendAuthSms.json": return accounts.sendSms(r);
            case "POST feedback/add.json": return accounts.feedback(r);
            // everything below needs a live session
            case "POST user/accountBooks/batchCreate.json": return books.batchCreate(user(r), r.json);
            case "POST user/accountBooks.json": return books.create(user(r), r.json);
            case "PUT user/accountBooks.json": return books.update(user(r), r.json);
            case "GET user/accountBooks/page.json": return books.page(user(r), r);
            case "GET user/accountBooks/statistics.json": return books.statistics(user(r), r);
            case "GET user/accountBooks/monthlyList.json": return books.monthly(user(r), r.param("month"));
            case "GET user/accountBooks/pageSearchList.json": return books.search(user(r), r);
            case "GET user/accountBooks/queryDateList.json": return books.dateLists(user(r), r.param("billName"));
            case "GET user/accountBooks/exportDataList.json": return books.export(user(r), r);
            case "GET user/budget.json": return books.budgets(user(r), r.param("yearMonthPeriod"));
            case "POST user/budget.json": return books.createBudget(user(r), r.json);
            case "PUT user/budget.json": return books.updateBudget(user(r), r.json);
            case "GET user/secureSetting/queryUserSecureSetting.json": return accounts.secureSetting(user(r));
            case "POST user/secureSetting/settingSecureMobile.json": return accounts.setSecureMobile(user(r), r);
            case "PUT user/secureSetting/updateUserNickname.json": return accounts.setNickname(user(r), r);
            case "POST user/secureSetting/settingPrivacyPassword.json": return accounts.setPrivacyPassword(user(r), r);
            case "PUT user/secureSetting/cancelPrivacyPassword.json": return accounts.cancelPrivacyPassword(user(r), r);
            case "PUT user/secureSetting/resetPrivacyPassword.json": return accounts.resetPrivacyPassword(user(r));
            default:
        }
        Matcher m = ID_ROUTE.matcher(key);
        if (m.matches()) {
            long id;
            try { id = Long.parseLong(m.group(2)); } catch (NumberFormatException e) { throw fail("id格式错误"); }
            switch (m.group(1)) {
                case "DELETE user/accountBooks": return books.delete(user(r), id);
                case "DELETE user/accountBooks/delDailyBill": return books.deleteDay(user(r), id);
                case "GET user/accountBooks/yearBillList": return books.year(user(r), (int) id);
                default: return books.deleteBudget(user(r), id);
            }
        }
        throw new ApiError(404, "接口不存在：" + key);
    }

    private int user(Req r) { return accounts.requireUser(r); }

    // ------------------------------------------------------------------ config, agreements

    private Object updateConfig(Req r) {
        String key = r.str("configKey");
        if (!"version_message_info".equals(key)) throw fail("配置不存在：" + key);
        Map<String, Object> offer = offeredUpdate;
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("downloadUrl", "");
        info.put("mustUpdate", "false");
        info.put("versionBody", "当前已是最新版本");
        info.put("versionId", "1.0.0");
        if (offer != null) info = offer;
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("id", 1);
        bean.put("name", "版本更新");
        bean.put("type", 1);
        bean.put("channelName", r.str("channelName") == null ? "" : r.str("channelName"));
        bean.put("status", offer == null ? 0 : 1); // 0: no newer version is offered
        bean.put("remark", offer == null ? "当前已是最新版本" : "发现新版本");
        bean.put("configKey", key);
        bean.put("configValue", GSON.toJson(info));
        bean.put("createTime", Accounts.now());
        bean.put("lastValues", "");
        bean.put("updateTime", Accounts.now());
        bean.put("deleted", 0);
        bean.put("appSource", r.str("appSource") == null ? "ybjz" : r.str("appSource"));
        return bean;
    }

    /** The offered version's file at the address the offer gives, else HTTP 404. */
    private Object download(String path) {
        Map<String, Object> offer = offeredUpdate;
        byte[] file = offeredFile;
        if (offer == null || file == null || !offer.get("downloadUrl").equals(baseUrl() + path))
            return new Status(404, envelope(404, "文件不存在：" + path, null));
        return new Download(file);
    }

    private static final String[][] AGREEMENTS = {
            {"1", "privacy", "隐私政策", "我们仅在记账所需的范围内处理您的手机号与账单数据，不会向第三方出售您的个人信息。"},
            {"2", "user", "用户协议", "使用本应用即表示您同意按本协议使用记账服务，并对自己录入的数据负责。"},
            {"7", "sdk", "第三方SDK列表", "本应用集成的第三方SDK：友盟统计、一键登录、推送、微信开放平台。"},
            {"8", "detail", "个人信息收集清单", "手机号（登录）、设备信息（统计）、账单与预算（记账功能）。"},
    };

    private Object agreements(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] a : AGREEMENTS) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("appSource", "ybjz");
            e.put("channel", r.channel == null ? "" : r.channel);
            e.put("protocolType", Integer.parseInt(a[0]));
            e.put("protocolUrl", baseUrl() + "agreement/" + a[1] + ".html");
            list.add(e);
        }
        return list;
    }

    private Object agreementPage(String file) {
        for (String[] a : AGREEMENTS) {
            if (file.equals(a[1] + ".html")) {
                return new Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a[2] + "</title></head>"
                        + "<body><h1>" + a[2] + "</h1><p>" + a[3] + "</p></body></html>");
            }
        }
        throw new ApiError(404, "页面不存在：" + file);
    }

    // ------------------------------------------------------------------ Baidu

    private Object baiduToken(Req r) {
        String id = r.param("client_id"), secret = r.param("client_secret");
        if (!"client_credentials".equals(r.param("grant_type"))) {
            return new Status(400, Map.of("error", "unsupported_grant_type", "error_description", "The authorization grant type is not supported"));
        }
        // Any non-empty client_id and client_secret get a token in this stub, whereas the Baidu
        // token endpoint checks the pair against registered applications and answers
        // invalid_client for a pair it does not know.
        if (id == null || id.isEmpty() || secret == null || secret.isEmpty()) {
            return new Status(401, Map.of("error", "invalid_client", "error_description", "unknown client id"));
        }
        String token = "24." + UUID.randomUUID().toString().replace("-", "") + ".2592000." + (System.currentTimeMillis() / 1000);
        // Tokens issued here never expire. expires_in claims 2592000 seconds (30 days), but
        // translate only looks the token up in baiduTokens, while Baidu refuses an expired token.
        baiduTokens.put(token, id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("refresh_token", "25." + UUID.randomUUID().toString().replace("-", ""));
        m.put("expires_in", 2592000);
        m.put("scope", "public brain_mt_pictrans");
        m.put("session_key", "");
        m.put("access_token", token);
        m.put("session_secret", "");
        return m;
    }

    private Object translate(Req r) {
        if (!baiduTokens.containsKey(r.param("access_token"))) return baiduError(110, "Access token invalid or no longer valid");
        byte[] image = r.files.get("image");
        if (image == null || image.length == 0) return baiduError(69001, "image is empty");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("from", r.param("from") == null ? "auto" : r.param("from"));
        data.put("to", r.param("to") == null ? "" : r.param("to"));
        // The content list and both sums stay empty, and pasteImg is the received image unchanged.
        // Baidu's picture translation instead returns the recognized text, its translation and an
        // image with the translation pasted in.
        data.put("content", new ArrayList<>());
        data.put("sumSrc", "");
        data.put("sumDst", "");
        data.put("pasteImg", Base64.getEncoder().encodeToString(image));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error_code", "0");
        m.put("error_msg", "success");
        m.put("code", 0);
        m.put("message", "success");
        m.put("data", data);
        return m;
    }

    private static Object baiduError(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error_code", String.valueOf(code));
        m.put("error_msg", msg);
        m.put("code", code);
        m.put("message", msg);
        return m;
    }
}
