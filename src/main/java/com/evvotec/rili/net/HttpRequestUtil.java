/*
 * Builds NoHttp requests for each server endpoint and pushes them through one shared queue. There
 * send decodes the string reply with fastjson into a Result of the type each endpoint names.
 * Public methods only choose a path and form fields: post adds the configured server base, while
 * the WeChat calls rewrite WeChat's URLs to a configurable base and skip decoding. Listeners get a
 * Result whenever the reply could be read, and onFailed for both transport errors and unreadable
 * replies.
 */
package com.evvotec.rili.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.evvotec.rili.event.RequestFinishEvent;
import com.evvotec.rili.event.RequestStartEvent;
import com.evvotec.rili.model.LoginResponse;
import com.evvotec.rili.model.Result;
import com.evvotec.rili.model.ScheduleBean;
import com.evvotec.rili.model.SendSMSResponse;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Every call to the server: a form POST whose JSON answer is a Result, delivered on the main
 * thread between a RequestStartEvent and a RequestFinishEvent. Times are sent in seconds.
 * The server's base URL is the setting rili.server.url, WeChat's API base rili.wechat.url.
 */
public class HttpRequestUtil {

    /**
     * The prefix that wechat() strips and replaces; URLs that don't start with it are used
     * unchanged.
     */
    private static final String WECHAT_API = "https://api.weixin.qq.com/";

    /**
     * Each TypeReference is an anonymous subclass, so its full generic type survives erasure;
     * fastjson needs that type to build nested data, such as a List of ScheduleBean inside a
     * Result.
     */
    private static final Type SMS = new TypeReference<Result<SendSMSResponse>>() {
    }.getType();
    private static final Type LOGIN = new TypeReference<Result<LoginResponse>>() {
    }.getType();
    private static final Type SCHEDULE = new TypeReference<Result<ScheduleBean>>() {
    }.getType();
    private static final Type SCHEDULES = new TypeReference<Result<List<ScheduleBean>>>() {
    }.getType();
    private static final Type STRING = new TypeReference<Result<String>>() {
    }.getType();

    /**
     * One queue for the whole process, created when the class loads; every request goes through
     * it.
     */
    private static final RequestQueue sQueue = NoHttp.newRequestQueue();

    /**
     * Read at each request, so a test or the start command can point the app elsewhere.
     */
    private static String server() {
        String url = System.getProperty("rili.server.url", "http://127.0.0.1:8080/");
        // Appends a missing slash so paths join cleanly: a base ending in "/api" becomes "/api/"
        // before "user/sms" is added.
        return url.endsWith("/") ? url : url + "/";
    }

    private static Request post(String path) {
        return NoHttp.createStringRequest(server() + path, RequestMethod.POST);
    }

    public static void sendSMS(String phone, HttpListener<SendSMSResponse> listener) {
        // Only the phone goes up; SendSMSResponse has no fields, so callers learn only from code
        // and message.
        send(post("user/sms").add("phone", phone), SMS, listener);
    }

    public static void login(String phone, String code, HttpListener<LoginResponse> listener) {
        send(post("user/login").add("phone", phone).add("code", code), LOGIN, listener);
    }

    public static void wechatLogin(String openid, String nickname, String language, String sex, String province,
                                   String city, HttpListener<LoginResponse> listener) {
        send(post("user/wechat").add("openid", openid).add("nickname", nickname).add("language", language)
                .add("sex", sex).add("province", province).add("city", city), LOGIN, listener);
    }

    public static void wechatGetAccessToken(String url, HttpListener<String> listener) {
        // A null type tells send not to parse, so the listener gets WeChat's raw JSON text as the
        // data of a result whose code is 0.
        send(wechat(url), null, listener);
    }

    public static void wechatGetUserInfo(String url, HttpListener<String> listener) {
        // Takes the same raw-text path as the token call; only the URL differs.
        send(wechat(url), null, listener);
    }

    /**
     * A GET of WeChat's API, its base replaced by the setting.
     */
    private static Request wechat(String url) {
        if (url.startsWith(WECHAT_API)) {
            // Falls back to server(), so with neither setting the WeChat path is asked of the
            // app's own server.
            String base = System.getProperty("rili.wechat.url", server());
            // Example: a WeChat URL whose part after the prefix is "sns/userinfo?openid=x" becomes
            // the base plus that same part, with the query kept intact.
            url = (base.endsWith("/") ? base : base + "/") + url.substring(WECHAT_API.length());
        }
        return NoHttp.createStringRequest(url, RequestMethod.GET);
    }

    public static void querySchedule(String userId, long startTime, long endTime, int page,
                                     HttpListener<List<ScheduleBean>> listener) {
        // Asks for pages of up to 2000 items; this form does not return the request, so it can't
        // be cancelled.
        querySchedule(userId, startTime, endTime, page, 2000, listener);
    }

    /**
     * The request is returned so that a stale one can be cancelled.
     */
    public static Request querySchedule(String userId, long startTime, long endTime, int page, int pageSize,
                                        HttpListener<List<ScheduleBean>> listener) {
        // send returns the request it was given, so the caller holds the exact queued object it
        // can cancel.
        return send(post("schedule/query").add("userId", userId).add("startTime", startTime).add("endTime", endTime)
                .add("page", page).add("pageSize", pageSize), SCHEDULES, listener);
    }

    public static void queryScheduleToday(String userId, HttpListener<List<ScheduleBean>> listener) {
        send(post("schedule/today").add("userId", userId), SCHEDULES, listener);
    }

    public static void addSchedule(String userId, int type, long startTime, long endTime, long noticeTime, String title,
                                   int level, String details, String color, String typeTitle, boolean allDay, long date,
                                   HttpListener<ScheduleBean> listener) {
        // Shares its field set with edit and convert through schedule().
        send(schedule("schedule/add", userId, type, startTime, endTime, noticeTime, title, level, details, color,
                typeTitle, allDay, date), SCHEDULE, listener);
    }

    public static void editSchedule(String objectId, String userId, int type, long startTime, long endTime,
                                    long noticeTime, String title, int level, String details, String color,
                                    String typeTitle, boolean allDay, long date, HttpListener<ScheduleBean> listener) {
        // objectId is added after the shared fields to name the record being changed.
        send(schedule("schedule/edit", userId, type, startTime, endTime, noticeTime, title, level, details, color,
                typeTitle, allDay, date).add("objectId", objectId), SCHEDULE, listener);
    }

    public static void convertSchedule(String objectId, String userId, int type, long startTime, long endTime,
                                       long noticeTime, String title, int level, String details, String color,
                                       String typeTitle, boolean allDay, long date, HttpListener<ScheduleBean> listener) {
        // Same form as edit but at a different path; the reply is decoded as a single
        // ScheduleBean.
        send(schedule("schedule/convert", userId, type, startTime, endTime, noticeTime, title, level, details, color,
                typeTitle, allDay, date).add("objectId", objectId), SCHEDULE, listener);
    }

    /**
     * The fields of a schedule or to-do, named as ScheduleBean names them.
     */
    private static Request schedule(String path, String userId, int type, long startTime, long endTime,
                                    long noticeTime, String title, int level, String details, String color,
                                    String typeTitle, boolean allDay, long date) {
        // allDay is flattened to 1 or 0, the form that ScheduleBean's allDay holds; the remaining
        // fields go as given.
        return post(path).add("userId", userId).add("type", type).add("startTime", startTime).add("endTime", endTime)
                .add("noticeTime", noticeTime).add("schedulesTitle", title).add("schedulesLevel", level)
                .add("schedulesDetails", details).add("typeColor", color).add("typeTitle", typeTitle)
                .add("allDay", allDay ? 1 : 0).add("date", date);
    }

    public static void finishSchedule(String userId, String objectId, HttpListener<ScheduleBean> listener) {
        send(post("schedule/finish").add("userId", userId).add("objectId", objectId), SCHEDULE, listener);
    }

    public static void delSchedule(String objectId, HttpListener<String> listener) {
        send(post("schedule/delete").add("objectId", objectId), STRING, listener);
    }

    public static void sendFeedback(String userId, String content, HttpListener<String> listener) {
        send(post("feedback/add").add("userId", userId).add("content", content), STRING, listener);
    }

    /**
     * type null: the answer is not a Result (WeChat's API), so its text becomes the data of a
     * successful one. An answer that isn't the expected JSON ends in onFailed.
     */
    private static <T> Request send(Request request, final Type type, final HttpListener<T> listener) {
        // what is always 0 here, so listeners can't tell requests apart by it and need one
        // listener per call.
        sQueue.add(0, request, new OnResponseListener() {
            @Override
            public void onStart(int what) {
                EventBus.getDefault().post(new RequestStartEvent());
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSucceed(int what, String body) {
                Result<T> result = null;
                // Result's code defaults to 0, so the raw-text result counts as succeeded.
                if (type == null) {
                    result = new Result<>();
                    result.data = (T) body;
                } else {
                    try {
                        // A RuntimeException from malformed JSON is swallowed here and leaves
                        // result null, which turns into onFailed below.
                        result = JSON.parseObject(body, type);
                    } catch (RuntimeException ignored) {
                    }
                }
                // Any path that leaves result null reports failure, so onSucceed never gets a null
                // Result.
                if (result != null) {
                    listener.onSucceed(what, result);
                } else {
                    listener.onFailed(what);
                }
            }

            @Override
            public void onFailed(int what, Exception exception) {
                // The exception is dropped, so the listener learns only that the call failed.
                listener.onFailed(what);
            }

            @Override
            public void onFinish(int what) {
                EventBus.getDefault().post(new RequestFinishEvent());
            }
        });
        return request;
    }
}
