/*
 * Part of the backend STAND-IN (see BackendStub.java): users, sessions, SMS codes, one-click and WeChat login,
 * secure settings (privacy password, secure mobile, nickname) and feedback, all in memory.
 * Rules: the "token" header names the session; a tourist is a user with an empty phone; touristsRegisterOrGetInfo
 * registers a tourist when the token is missing or was never issued, returns the session's user when it is live,
 * and answers 501 "请先登录" when it was ended (outAccount) or its user deleted (writeOff). Every other protected
 * call answers 501 unless the token is live. Callers hold BackendStub's lock.
 */
package com.rs.account.ben.backend;

import com.rs.account.ben.backend.BackendStub.ApiError;
import com.rs.account.ben.backend.BackendStub.Req;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.rs.account.ben.backend.BackendStub.fail;

final class Accounts {
    private static final String[] STRING_FIELDS = {"WxUnionid", "addTime", "appSource", "channel", "cleanupTotal", "code",
            "earn", "earnBalance", "headPicture", "idCardNumber", "inTime", "inviteCode", "mobileDevice",
            "myBonusTreeProgressPercent", "outTime", "phoneNumber", "realName", "shareQrCodeImage", "token", "updateTime",
            "uuid", "vipEndTime", "walletBalance", "withdrawalTotal", "wxNumber", "wxOpenid", "wxOpenid2", "wxUnionid2",
            "zfbAccount"};
    private static final String[] INT_FIELDS = {"activeDayCnt", "cash", "coin", "deleted", "earnPhase", "fantasyValue",
            "finishedAppFuncCnt", "id", "isNewbieGuide", "isPlatform", "isVip", "loginStatus", "luckyDrawNumber",
            "luckyTurntablePlayNumber", "newMessage", "plantTreeNumber", "playNumber", "playTotalNumber", "realNameStatus",
            "remindState", "shareNumber", "todayCoin", "useDays", "waterValue", "yesterdayCoin", "vipSurplusDays"};
    private static final long SMS_VALID_MS = 5 * 60 * 1000;

    static final class User {
        int id;
        String phone = "", nickname, uuid = UUID.randomUUID().toString(), channel = "", created = now(), updated = now();
        String privacyPassword = "", secureMobile = "", openid = "";
        boolean fresh = true;
    }

    private final Books books;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();        // live token -> user id
    private final Set<String> ended = new HashSet<>();                    // tokens of ended sessions / deleted users
    private final Map<String, String[]> smsCodes = new HashMap<>();      // phone -> {code, expiry millis}
    final Map<String, String> lastSms = new HashMap<>();                 // phone -> last code sent
    private final Map<String, Integer> wxBound = new HashMap<>();        // WeChat code (account) -> user id
    private final Map<String, String> wxPending = new HashMap<>();       // uuid -> WeChat code awaiting a phone
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;

    Accounts(Books books) { this.books = books; }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    // ------------------------------------------------------------------ sessions

    int requireUser(Req r) {
        Integer id = sessions.get(r.token());
        if (id == null || !users.containsKey(id)) throw new ApiError(501, "请先登录");
        return id;
    }

    private User newUser(String phone, Req r) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.channel = r.channel == null ? "" : r.channel;
        users.put(u.id, u);
        return u;
    }

    private String newSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        return token;
    }

    private Map<String, Object> bean(User u, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String f : STRING_FIELDS) m.put(f, "");
        for (String f : INT_FIELDS) m.put(f, 0);
        m.put("id", u.id);
        m.put("token", token);
        m.put("phoneNumber", u.phone);
        m.put("nickname", u.nickname); // null until set: the app then shows the phone number
        m.put("uuid", u.uuid);
        m.put("appSource", "ybjz");
        m.put("channel", u.channel);
        m.put("addTime", u.created);
        m.put("inTime", now());
        m.put("updateTime", u.updated);
        m.put("wxOpenid", u.openid);
        m.put("loginStatus", u.phone.isEmpty() ? 0 : 1);
        m.put("newRegisterUser", u.fresh);
        m.put("showSignBtn", false);
        u.fresh = false;
        return m;
    }

    Object touristOrGet(Req r) {
        String token = r.token();
        Integer id = sessions.get(token);
        if (id != null && users.containsKey(id)) return bean(users.get(id), token);
        if (ended.contains(token) || id != null) throw new ApiError(501, "请先登录");
        User u = newUser("", r);
        return bean(u, newSession(u));
    }

    Object outAccount(Req r) {
        requireUser(r);
        String token = r.token();
        sessions.remove(token);
        ended.add(token);
        User tourist = newUser("", r);
        return bean(tourist, newSession(tourist));
    }

    Object writeOff(Req r) {
        String token = r.param("token");
        if (token == null || token.isEmpty()) token = r.token();
        Integer id = sessions.get(token);
        if (id == null || !users.containsKey(id)) throw new ApiError(501, "请先登录");
        users.remove(id);
        sessions.entrySet().removeIf(e -> {
            if (e.getValue().equals(id)) { ended.add(e.getKey()); return true; }
            return false;
        });
        wxBound.values().removeIf(id::equals);
        books.dropUser(id);
        return null;
    }

    // ------------------------------------------------------------------ SMS and logins

    private static String phoneOrFail(String phone) {
        if (phone == null || !phone.trim().matches("1\\d{10}")) throw fail("请输入正确的手机号");
        return phone.trim();
    }

    Object sendSms(Req r) {
        String phone = phoneOrFail(r.param("phoneNumber"));
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + SMS_VALID_MS)});
        lastSms.put(phone, code);
        System.out.println("[BackendStub] SMS to " + phone + ": 您的验证码是" + code + "，5分钟内有效。");
        return null;
    }

    /** Checks and uses up the phone's SMS code. */
    private void useCode(String phone, String code) {
        String[] sent = smsCodes.get(phone);
        if (sent == null) throw fail("请先获取验证码");
        if (System.currentTimeMillis() > Long.parseLong(sent[1])) {
            smsCodes.remove(phone);
            throw fail("验证码已过期，请重新获取");
        }
        if (code == null || !sent[0].equals(code.trim())) throw fail("验证码错误");
        smsCodes.remove(phone);
    }

    /** The user of this phone; a new phone takes over the caller's tourist, or gets a new user. */
    private User phoneUser(String phone, Req r) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        Integer id = sessions.get(r.token());
        User current = id == null ? null : users.get(id);
        if (current != null && current.phone.isEmpty()) {
            current.phone = phone;
            current.updated = now();
            return current;
        }
        return newUser(phone, r);
    }

    Object phoneLogin(Req r) {
        String phone = phoneOrFail(r.param("phoneNumber"));
        useCode(phone, r.param("code"));
        User u = phoneUser(phone, r);
        return bean(u, newSession(u));
    }

    Object oneClick(Req r) {
        String loginToken = r.str("loginToken");
        if (loginToken == null || !loginToken.startsWith("phone:")) throw fail("一键登录失败：无效的loginToken");
        String phone = loginToken.substring("phone:".length()).replaceAll("\\D", "");
        if (phone.length() == 13 && phone.startsWith("86")) phone = phone.substring(2);
        if (phone.isEmpty()) throw fail("一键登录失败：无法取得手机号");
        User u = phoneUser(phone, r);
        return bean(u, newSession(u));
    }

    Object wxAuth(Req r) {
        String code = r.param("code");
        if (code == null || code.trim().isEmpty()) throw fail("微信授权失败：缺少code");
        code = code.trim();
        Integer id = wxBound.get(code);
        if (id != null && users.containsKey(id)) {
            User u = users.get(id);
            return bean(u, newSession(u));
        }
        User pending = new User(); // not stored: the app must bind a phone first
        pending.openid = code;
        pending.channel = r.channel == null ? "" : r.channel;
        wxPending.put(pending.uuid, code);
        return bean(pending, "");
    }

    Object wxBind(Req r) {
        String uuid = r.str("uuid");
        String code = uuid == null ? null : wxPending.get(uuid);
        if (code == null) throw fail("微信授权已失效，请重新授权");
        String phone = phoneOrFail(r.str("mobile"));
        useCode(phone, r.str("verifyCode"));
        User u = phoneUser(phone, r);
        u.openid = code;
        wxBound.put(code, u.id);
        wxPending.remove(uuid);
        return bean(u, newSession(u));
    }

    // ------------------------------------------------------------------ secure settings, feedback

    Object secureSetting(int id) {
        User u = users.get(id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("appSource", "ybjz");
        m.put("createTime", u.created);
        m.put("deleted", false);
        m.put("id", u.id);
        m.put("privacyPassword", u.privacyPassword);
        m.put("secureMobile", u.secureMobile);
        m.put("updateTime", u.updated);
        m.put("userId", u.id);
        return m;
    }

    Object setSecureMobile(int id, Req r) {
        String phone = phoneOrFail(r.str("mobile"));
        useCode(phone, r.str("verifyCode"));
        User u = users.get(id);
        u.secureMobile = phone;
        u.updated = now();
        return null;
    }

    Object setNickname(int id, Req r) {
        String name = r.str("nickname");
        if (name == null || name.trim().isEmpty()) throw fail("昵称不能为空");
        if (name.trim().length() > 20) throw fail("昵称不能超过20个字");
        User u = users.get(id);
        u.nickname = name.trim();
        u.updated = now();
        return null;
    }

    Object setPrivacyPassword(int id, Req r) {
        String p = r.str("privacyPassword"), confirm = r.str("confirmPrivacyPassword");
        if (p == null || !p.matches("\\d{4}")) throw fail("请输入4位数字密码");
        if (!p.equals(confirm)) throw fail("两次输入的密码不一致");
        User u = users.get(id);
        u.privacyPassword = p;
        u.updated = now();
        return null;
    }

    Object cancelPrivacyPassword(int id, Req r) {
        User u = users.get(id);
        if (u.privacyPassword.isEmpty()) throw fail("未设置隐私密码");
        if (!u.privacyPassword.equals(r.str("privacyPassword"))) throw fail("密码错误");
        u.privacyPassword = "";
        u.updated = now();
        return null;
    }

    /** Clears the privacy password and tells the secure mobile (or the account's phone) by SMS. */
    Object resetPrivacyPassword(int id) {
        User u = users.get(id);
        String to = !u.secureMobile.isEmpty() ? u.secureMobile : u.phone;
        if (to.isEmpty()) throw fail("请先绑定安全手机");
        u.privacyPassword = "";
        u.updated = now();
        System.out.println("[BackendStub] SMS to " + to + ": 您的隐私密码已重置，请登录后重新设置。");
        return null;
    }

    Object feedback(Req r) {
        String content = r.str("content");
        if (content == null || content.trim().isEmpty()) throw fail("反馈内容不能为空");
        Integer id = sessions.get(r.token());
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("id", feedback.size() + 1);
        f.put("userId", id == null ? 0 : id);
        for (String k : new String[]{"appSource", "appVersion", "contactInformation", "content", "deviceId"}) f.put(k, r.str(k));
        f.put("feedbackType", r.str("feedbackType") == null ? "1" : r.str("feedbackType"));
        f.put("createTime", now());
        feedback.add(f);
        return "反馈成功，感谢您的宝贵意见";
    }

    List<Map<String, Object>> feedbackList() { return feedback; }
}
