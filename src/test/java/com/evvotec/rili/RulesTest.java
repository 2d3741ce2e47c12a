/*
 * Checks two behaviours. First, the tomorrow tab drops an item on DelScheduleEvent only when the
 * posted bean matches a listed one by objectId, using copies made by JSON round trips so the match
 * cannot rest on object identity. Second, Recorder serves both as an EventBus subscriber and as an
 * HttpListener, so one list shows the order of start, outcome and finish. A one-off JDK HttpServer
 * logs two headers and answers an empty success. Against it the test checks that order, that a
 * request cancelled at once delivers nothing to its listener, and that with the server stopped the
 * failure still comes between start and finish.
 */
package com.evvotec.rili;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.evvotec.rili.activity.NewMainActivity;
import com.evvotec.rili.event.DelScheduleEvent;
import com.evvotec.rili.event.RequestFinishEvent;
import com.evvotec.rili.event.RequestStartEvent;
import com.evvotec.rili.fragment.tab.TomorrowFragment;
import com.evvotec.rili.model.Result;
import com.evvotec.rili.model.ScheduleBean;
import com.evvotec.rili.net.HttpListener;
import com.evvotec.rili.net.HttpRequestUtil;
import com.evvotec.rili.util.UserUtil;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Issue 3's bean equality in the tab lists and issue 4's network rules. */
public class RulesTest extends Harness {

    @Test
    public void tabRemovesDeletedScheduleByObjectId() throws Exception {
        loginUser("13800000031");
        // Tomorrow at 09:00 in seconds, so the item lands on the tomorrow tab.
        long start = new DateTime().plusDays(1).withTime(9, 0, 0, 0).getMillis() / 1000;
        ScheduleBean listed = addItem(0, "晨跑", start, start + 3600, 0);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        click(main.findViewById(R.id.rl_tab_tomorrow));
        shadowOf(Looper.getMainLooper()).idle();
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Keeps the view of the TomorrowFragment, if there is one, among the attached
            // fragments.
            tab = f instanceof TomorrowFragment ? f.getView() : tab;
        }
        final View wait = tab.findViewById(R.id.tv_wait);
        waitFor(() -> "未完成 · 1".equals(((android.widget.TextView) wait).getText().toString()));

        ScheduleBean other = JSON.parseObject(JSON.toJSONString(listed), ScheduleBean.class);
        // Identical in every field except objectId, which gets an extra 0.
        other.setObjectId(listed.getObjectId() + "0");
        EventBus.getDefault().post(new DelScheduleEvent(other));
        // Checked with no looper run: a bean whose objectId differs leaves the tab unchanged.
        assertText("未完成 · 1", wait);
        ScheduleBean copy = JSON.parseObject(JSON.toJSONString(listed), ScheduleBean.class);
        EventBus.getDefault().post(new DelScheduleEvent(copy));
        // The copy with the same objectId is removed inside post, and the empty page shows.
        assertText("未完成 · 0", wait);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.view_no_data_page).getVisibility());
    }

    /** What the network layer reported, in order. */
    public static class Recorder implements HttpListener<List<ScheduleBean>> {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void onStart(RequestStartEvent event) {
            seen.add("start");
        }

        @Subscribe
        public void onFinish(RequestFinishEvent event) {
            seen.add("finish");
        }

        @Override
        public void onSucceed(int what, Result<List<ScheduleBean>> result) {
            seen.add("succeed " + result.code);
        }

        @Override
        public void onFailed(int what) {
            seen.add("failed");
        }
    }

    @Test
    public void requestsCarryHeadersReportAroundAndCancelledOnesDeliverNothing() throws Exception {
        final List<String> headers = new CopyOnWriteArrayList<>();
        // Backlog 0 leaves the queue length to the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // Records the values of the debug and appKey headers, which read as null when a header
            // is missing.
            headers.add(exchange.getRequestHeaders().getFirst("debug") + " " + exchange.getRequestHeaders().getFirst("appKey"));
            // Every path gets code 0 with an empty data array.
            byte[] body = "{\"code\":0,\"data\":[]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        System.setProperty("rili.server.url", url);
        final Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        try {
            Recorder cancelled = new Recorder();
            // Cancelled as soon as it is issued. Its own Recorder is never registered on the bus,
            // so only its listener calls could reach it.
            HttpRequestUtil.querySchedule("u", 0, 1, 1, 2000, cancelled).cancel();
            HttpRequestUtil.queryScheduleToday("u", recorder);
            waitFor(() -> recorder.seen.size() == 3);
            assertEquals("[start, succeed 0, finish]", recorder.seen.toString());
            // Gives any late delivery, such as one from the cancelled request, time to arrive
            // before the counts are checked again.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, recorder.seen.size());
            assertEquals(0, cancelled.seen.size());
            // The first request the server saw, whichever of the two it was.
            assertEquals("false YOUR_APP_KEY", headers.get(0));
        } finally {
            // Stopped before the last part so that the next request fails.
            http.stop(0);
        }

        // The server down: failed, still between start and finish.
        recorder.seen.clear();
        // The url property still points at the stopped server's port.
        HttpRequestUtil.queryScheduleToday(UserUtil.getObjectId(app), recorder);
        waitFor(() -> recorder.seen.size() == 3);
        assertEquals("[start, failed, finish]", recorder.seen.toString());
    }
}
