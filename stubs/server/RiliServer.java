/*
 * Every request goes through the one synchronized handle, so the maps are only touched one call at
 * a time. The app-server routes wrap their result in ok and turn an IllegalArgumentException into
 * code 1, while the two WeChat routes answer with bare profile, token or errcode objects. Unlike
 * WeChat, the token endpoint accepts any appid and secret values, a code from issueWechatCode
 * stays valid until it is used, and userinfo gives neither headimgurl nor privilege.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's server and for WeChat's two OAuth endpoints: users by phone (SMS code)
 * or WeChat openid, schedules and to-dos per user, feedback. In memory; answers are
 * {code (0 = success), message, data}, WeChat's plain JSON. Parameters come as a form or query.
 */
public class RiliServer {

    /** A to-do without deadline ends here (seconds). */
    private static final long NO_DEADLINE = 2000000000L;

    private final HttpServer mHttp;
    private final SecureRandom mRandom = new SecureRandom();
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final Map<String, String> mCodes = new HashMap<>();          // phone -> latest SMS code
    private final Map<String, JSONObject> mUsers = new HashMap<>();      // objectId -> user
    private final Map<String, String> mPhoneUsers = new HashMap<>();     // phone -> objectId
    private final Map<String, String> mWechatUsers = new HashMap<>();    // openid -> objectId
    private final Map<String, Item> mItems = new LinkedHashMap<>();      // objectId -> schedule/to-do
    private final List<JSONObject> mFeedback = new ArrayList<>();
    private final Map<String, JSONObject> mWechatCodes = new HashMap<>();  // one-time code -> profile
    private final Map<String, JSONObject> mWechatTokens = new HashMap<>(); // access token -> profile

    private RiliServer(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                RiliServer.this.handle(exchange);
            }
        });
        mHttp.start();
    }

    /**
     * Starts on port, 0 for a free one.
     */
    public static RiliServer start(int port) throws IOException {
        return new RiliServer(port);
    }

    public static void main(String[] args) throws IOException {
        RiliServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("server on http://127.0.0.1:" + server.getPort() + "/");
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    public void stop() {
        mHttp.stop(0);
    }

    /**
     * The latest code sent to phone, what the phone would receive; null when none is pending.
     */
    public synchronized String lastCode(String phone) {
        return mCodes.get(phone);
    }

    /**
     * What the WeChat app does when its user allows the login: a fresh one-time code for the
     * access_token endpoint.
     */
    public synchronized String issueWechatCode(String openid, String nickname) {
        JSONObject profile = new JSONObject(true);
        profile.put("openid", openid);
        profile.put("nickname", nickname);
        profile.put("sex", 0);
        profile.put("language", "zh_CN");
        profile.put("city", "");
        profile.put("province", "");
        profile.put("country", "");
        String code = newId();
        mWechatCodes.put(code, profile);
        return code;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        String path = exchange.getRequestURI().getPath();
        Object answer;
        int status = 200;
        try {
            switch (path) {
                case "/sns/oauth2/access_token":
                    answer = wechatToken(p);
                    break;
                case "/sns/userinfo":
                    answer = wechatUserInfo(p);
                    break;
                case "/user/sms":
                    answer = ok(sms(p));
                    break;
                case "/user/login":
                    answer = ok(login(p));
                    break;
                case "/user/wechat":
                    answer = ok(wechatLogin(p));
                    break;
                case "/schedule/add":
                    answer = ok(add(p));
                    break;
                case "/schedule/edit":
                    answer = ok(edit(p, false));
                    break;
                case "/schedule/convert":
                    answer = ok(edit(p, true));
                    break;
                case "/schedule/finish":
                    answer = ok(finish(p));
                    break;
                case "/schedule/delete":
                    answer = ok(delete(p));
                    break;
                case "/schedule/query":
                    answer = ok(query(p, num(p, "startTime"), num(p, "endTime")));
                    break;
                case "/schedule/today":
                    answer = ok(today(p));
                    break;
                case "/feedback/add":
                    answer = ok(feedback(p));
                    break;
                default:
                    status = 404;
                    answer = reply(404, "Not Found");
            }
        } catch (IllegalArgumentException e) {
            answer = reply(1, e.getMessage());
        }
        byte[] body = JSON.toJSONString(answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---- users

    private JSONObject sms(Map<String, String> p) {
        String phone = phone(p);
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mCodes.put(phone, code);
        System.out.println("短信 -> " + phone + ": 验证码 " + code);
        return new JSONObject();
    }

    private JSONObject login(Map<String, String> p) {
        String phone = phone(p);
        String code = text(p, "code", "验证码不能为空");
        if (!code.equals(mCodes.get(phone))) {
            throw new IllegalArgumentException("验证码错误");
        }
        mCodes.remove(phone);
        String id = mPhoneUsers.get(phone);
        if (id == null) {
            id = newUser("用户" + phone.substring(phone.length() - 4)).getString("objectId");
            mPhoneUsers.put(phone, id);
        }
        return loginData(mUsers.get(id));
    }

    private JSONObject wechatLogin(Map<String, String> p) {
        String openid = text(p, "openid", "缺少openid");
        String id = mWechatUsers.get(openid);
        JSONObject user = id == null ? newUser("微信用户") : mUsers.get(id);
        mWechatUsers.put(openid, user.getString("objectId"));
        // The WeChat profile is kept up to date at each login.
        for (String key : new String[]{"nickname", "language", "sex", "province", "city"}) {
            if (p.containsKey(key) && !p.get(key).isEmpty()) {
                user.put(key, p.get(key));
            }
        }
        return loginData(user);
    }

    private JSONObject newUser(String nickname) {
        JSONObject user = new JSONObject();
        user.put("objectId", newId());
        user.put("nickname", nickname);
        mUsers.put(user.getString("objectId"), user);
        return user;
    }

    private static JSONObject loginData(JSONObject user) {
        JSONObject data = new JSONObject(true);
        data.put("nickname", user.getString("nickname"));
        data.put("objectId", user.getString("objectId"));
        return data;
    }

    private String userId(Map<String, String> p) {
        String id = p.get("userId");
        if (id == null || !mUsers.containsKey(id)) {
            throw new IllegalArgumentException("用户不存在");
        }
        return id;
    }

    // ---- schedules and to-dos

    private JSONObject add(Map<String, String> p) {
        Item item = new Item();
        item.objectId = newId();
        item.userId = userId(p);
        item.created = System.currentTimeMillis() / 1000;
        fill(item, p);
        mItems.put(item.objectId, item);
        return json(item);
    }

    /**
     * Replaces a record's fields; convert also requires a to-do and makes it a schedule.
     */
    private JSONObject edit(Map<String, String> p, boolean convert) {
        Item item = item(p);
        if (convert && item.type != 1) {
            throw new IllegalArgumentException("只有待办可以转为日程");
        }
        Item edited = new Item();
        edited.objectId = item.objectId;
        edited.userId = item.userId;
        edited.created = item.created;
        edited.status = item.status;
        fill(edited, p);
        if (convert) {
            edited.type = 0;
        }
        mItems.put(item.objectId, edited);
        return json(edited);
    }

    private JSONObject finish(Map<String, String> p) {
        Item item = item(p);
        item.status = 1;
        return json(item);
    }

    private String delete(Map<String, String> p) {
        Item item = mItems.get(p.get("objectId"));
        if (item == null || item.status == -1) {
            throw new IllegalArgumentException("日程不存在");
        }
        item.status = -1;
        return item.objectId;
    }

    /**
     * The user's schedules overlapping [start, end] and to-dos due in it or without deadline,
     * removed ones included, by start time; page is 1-based.
     */
    private List<JSONObject> query(Map<String, String> p, long start, long end) {
        String userId = userId(p);
        int page = p.containsKey("page") ? (int) num(p, "page") : 1;
        int pageSize = p.containsKey("pageSize") ? (int) num(p, "pageSize") : 20;
        if (page < 1 || pageSize < 1) {
            throw new IllegalArgumentException("分页参数错误");
        }
        List<Item> found = new ArrayList<>();
        for (Item item : mItems.values()) {
            if (item.userId.equals(userId) && (item.type == 0 ? item.start <= end && item.end >= start
                    : item.end == NO_DEADLINE || item.end >= start && item.end <= end)) {
                found.add(item);
            }
        }
        Collections.sort(found, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return a.start != b.start ? Long.compare(a.start, b.start) : Long.compare(a.created, b.created);
            }
        });
        List<JSONObject> list = new ArrayList<>();
        for (int i = (page - 1) * pageSize; i < found.size() && i < page * pageSize; i++) {
            list.add(json(found.get(i)));
        }
        return list;
    }

    private List<JSONObject> today(Map<String, String> p) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis() / 1000;
        day.add(Calendar.DAY_OF_MONTH, 1);
        return query(p, start, day.getTimeInMillis() / 1000 - 1);
    }

    /**
     * The user's record, unless removed.
     */
    private Item item(Map<String, String> p) {
        String userId = userId(p);
        Item item = mItems.get(p.get("objectId"));
        if (item == null || item.status == -1 || !item.userId.equals(userId)) {
            throw new IllegalArgumentException("日程不存在");
        }
        return item;
    }

    private static void fill(Item item, Map<String, String> p) {
        item.type = (int) num(p, "type");
        item.start = num(p, "startTime");
        item.end = num(p, "endTime");
        item.notice = p.containsKey("noticeTime") ? num(p, "noticeTime") : 0;
        item.allDay = p.containsKey("allDay") ? (int) num(p, "allDay") : 0;
        item.level = (int) num(p, "schedulesLevel");
        item.title = text(p, "schedulesTitle", "标题不能为空");
        item.details = p.containsKey("schedulesDetails") ? p.get("schedulesDetails") : "";
        item.color = p.containsKey("typeColor") ? p.get("typeColor") : "";
        item.typeTitle = p.containsKey("typeTitle") ? p.get("typeTitle") : "";
        if (item.type != 0 && item.type != 1) {
            throw new IllegalArgumentException("类型错误");
        }
        if (item.end < item.start || item.notice < 0 || item.allDay < 0 || item.allDay > 1) {
            throw new IllegalArgumentException("时间错误");
        }
        if (item.level < 1 || item.level > 3) {
            throw new IllegalArgumentException("优先级错误");
        }
    }

    private JSONObject json(Item item) {
        JSONObject o = new JSONObject(true);
        o.put("objectId", item.objectId);
        o.put("userId", item.userId);
        o.put("created_at", time(item.created));
        o.put("schedulesTitle", item.title);
        o.put("schedulesDetails", item.details);
        o.put("startTime", time(item.start));
        o.put("endTime", time(item.end));
        o.put("noticeTime", item.notice == 0 ? "" : time(item.notice));
        o.put("allDay", item.allDay);
        o.put("type", item.type);
        o.put("status", item.status);
        o.put("schedulesLevel", item.level);
        o.put("typeColor", item.color);
        o.put("typeTitle", item.typeTitle);
        o.put("overdue", item.status == 0 && item.end < System.currentTimeMillis() / 1000);
        return o;
    }

    // ---- feedback

    private String feedback(Map<String, String> p) {
        JSONObject feedback = new JSONObject(true);
        feedback.put("objectId", newId());
        feedback.put("userId", userId(p));
        feedback.put("content", text(p, "content", "反馈内容不能为空"));
        feedback.put("created_at", time(System.currentTimeMillis() / 1000));
        mFeedback.add(feedback);
        return feedback.getString("objectId");
    }

    // ---- WeChat's OAuth endpoints, answering as WeChat does

    private JSONObject wechatToken(Map<String, String> p) {
        // Only the presence of appid and secret is checked here; WeChat also rejects a wrong appid
        // or secret, which this stub never reports.
        if (!p.containsKey("appid")) {
            return wechatError(41002, "appid missing");
        }
        if (!p.containsKey("secret")) {
            return wechatError(41004, "appsecret missing");
        }
        if (!p.containsKey("code")) {
            return wechatError(41008, "missing code");
        }
        if (!"authorization_code".equals(p.get("grant_type"))) {
            return wechatError(40002, "invalid grant_type");
        }
        // Removing the code makes it single-use, as at WeChat, but it does not lapse with time,
        // whereas WeChat's codes expire after a few minutes.
        JSONObject profile = mWechatCodes.remove(p.get("code"));
        if (profile == null) {
            return wechatError(40029, "invalid code");
        }
        String token = newId() + newId();
        JSONObject session = new JSONObject();
        session.put("profile", profile);
        session.put("expires", System.currentTimeMillis() + 7200 * 1000L);
        mWechatTokens.put(token, session);
        JSONObject answer = new JSONObject(true);
        answer.put("access_token", token);
        answer.put("expires_in", 7200);
        // The refresh token is not stored anywhere, so no route here can redeem it, unlike
        // WeChat's refresh_token endpoint.
        answer.put("refresh_token", newId() + newId());
        answer.put("openid", profile.getString("openid"));
        answer.put("scope", "snsapi_userinfo");
        return answer;
    }

    private JSONObject wechatUserInfo(Map<String, String> p) {
        if (!p.containsKey("access_token")) {
            return wechatError(41001, "access_token missing");
        }
        JSONObject session = mWechatTokens.get(p.get("access_token"));
        if (session == null) {
            return wechatError(40014, "invalid access_token");
        }
        if (session.getLongValue("expires") < System.currentTimeMillis()) {
            return wechatError(42001, "access_token expired");
        }
        JSONObject profile = session.getJSONObject("profile");
        if (!profile.getString("openid").equals(p.get("openid"))) {
            return wechatError(40003, "invalid openid");
        }
        // Gives back the stored profile object, which lacks the headimgurl and privilege fields
        // that WeChat's userinfo includes.
        return profile;
    }

    private static JSONObject wechatError(int code, String message) {
        JSONObject error = new JSONObject(true);
        error.put("errcode", code);
        error.put("errmsg", message);
        return error;
    }

    // ---- helpers

    private static JSONObject ok(Object data) {
        JSONObject result = reply(0, "ok");
        result.put("data", data);
        return result;
    }

    private static JSONObject reply(int code, String message) {
        JSONObject result = new JSONObject(true);
        result.put("code", code);
        result.put("message", message);
        return result;
    }

    /**
     * Query and form parameters together; a repeated name keeps its last value.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            if (!part.isEmpty()) {
                int eq = part.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static long num(Map<String, String> p, String key) {
        try {
            return Long.parseLong(p.get(key).trim());
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("参数错误: " + key);
        }
    }

    private static String text(Map<String, String> p, String key, String missing) {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(missing);
        }
        return value;
    }

    /**
     * The phone, digits alone: a number with separators is refused.
     */
    private static String phone(Map<String, String> p) {
        String phone = text(p, "phone", "手机号不能为空");
        if (!phone.matches("\\d{5,15}")) {
            throw new IllegalArgumentException("手机号格式错误");
        }
        return phone;
    }

    private String newId() {
        return String.format("%016x", mRandom.nextLong());
    }

    private String time(long seconds) {
        return mFormat.format(new Date(seconds * 1000));
    }

    private static class Item {
        String objectId, userId, title, details, color, typeTitle;
        long created, start, end, notice;
        int type, status, allDay, level;
    }
}
