package com.evvotec.rili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;

import com.evvotec.rili.model.LoginResponse;
import com.evvotec.rili.model.Result;
import com.evvotec.rili.model.ScheduleBean;
import com.evvotec.rili.model.SendSMSResponse;
import com.evvotec.rili.net.HttpListener;
import com.evvotec.rili.net.HttpRequestUtil;
import com.evvotec.rili.stub.CalendarProviderStub;
import com.evvotec.rili.util.UserUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;

import server.RiliServer;

/**
 * Runs the app under Robolectric against the server stand-in on a free port, with the calendar
 * provider stand-in registered. Not a test itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.SEND_SMS};

    protected RiliServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = RiliServer.start(0);
        System.setProperty("rili.server.url", "http://127.0.0.1:" + server.getPort() + "/");
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
    }

    @After
    public void stopServer() throws Exception {
        // Runs what is pending, such as butterknife's static re-enabling of clicks.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        // The bus is static: drop the subscribers this test's screens left behind.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    protected void grantAll() {
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** Runs the main looper until the condition holds, as network answers arrive. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    protected void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Builds and shows the next activity the app started, skipping the others. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        fail("not started: " + type.getSimpleName());
        return null;
    }

    /** Logs a user in on the server by SMS code, through the app's requests, and stores it. */
    protected String loginUser(String phone) throws Exception {
        final Result<?>[] answer = new Result<?>[1];
        HttpRequestUtil.sendSMS(phone, new Listener<SendSMSResponse>(answer));
        waitFor(() -> answer[0] != null);
        answer[0] = null;
        HttpRequestUtil.login(phone, server.lastCode(phone), new Listener<LoginResponse>(answer));
        waitFor(() -> answer[0] != null);
        String objectId = ((LoginResponse) answer[0].data).getObjectId();
        UserUtil.saveObjectId(app, objectId);
        return objectId;
    }

    /** Adds a schedule (type 0) or to-do (type 1) for the stored user; times in seconds. */
    protected ScheduleBean addItem(int type, String title, long start, long end, long notice) throws Exception {
        final Result<?>[] answer = new Result<?>[1];
        HttpRequestUtil.addSchedule(UserUtil.getObjectId(app), type, start, end, notice, title, 2, title, "#B7C788",
                "工作", false, type == 0 ? start : 0L, new Listener<ScheduleBean>(answer));
        waitFor(() -> answer[0] != null);
        return (ScheduleBean) answer[0].data;
    }

    /** Keeps the answer; a request that fails fails the test. */
    protected static class Listener<T> implements HttpListener<T> {
        private final Result<?>[] answer;

        Listener(Result<?>[] answer) {
            this.answer = answer;
        }

        @Override
        public void onSucceed(int what, Result<T> result) {
            assertTrue(result.message, result.isSucceed());
            answer[0] = result;
        }

        @Override
        public void onFailed(int what) {
            fail("request failed");
        }
    }

    /** That many days from today at hour:minute:00. */
    protected static Calendar at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    protected static void click(View v) {
        assertNotNull(v);
        assertTrue(v.performClick());
    }

    protected static void assertText(String expected, View v) {
        assertEquals(expected, ((android.widget.TextView) v).getText().toString());
    }
}
