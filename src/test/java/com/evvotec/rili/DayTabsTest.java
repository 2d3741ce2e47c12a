/*
 * Drives the home screen's today, tomorrow and week tabs under Robolectric against the test
 * server, checking the unfinished and finished counters, the empty page, the list contents and the
 * progress bar. Each test logs in a fresh user and creates or finishes items through the app's own
 * request helpers. It then makes the tab reload, either by tapping its button twice or by posting
 * add, finish or delete events on the default EventBus, and pumps the main looper with waitFor
 * until the counters match. The static helpers read results back: tab finds a fragment's root view
 * by class, titles reads the adapter's items, and text reads a TextView. One test synchronizes on
 * the server while it opens and destroys the screen, then counts the request-finish events that
 * arrive afterwards.
 */
package com.evvotec.rili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvotec.rili.activity.NewMainActivity;
import com.evvotec.rili.event.AddScheduleEvent;
import com.evvotec.rili.event.FinishScheduleEvent;
import com.evvotec.rili.event.RequestFinishEvent;
import com.evvotec.rili.fragment.tab.TodayFragment;
import com.evvotec.rili.fragment.tab.TomorrowFragment;
import com.evvotec.rili.fragment.tab.WeekFragment;
import com.evvotec.rili.model.Result;
import com.evvotec.rili.model.ScheduleBean;
import com.evvotec.rili.net.HttpRequestUtil;
import com.evvotec.rili.util.UserUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs 4, 5 and 13: the today and tomorrow tabs of the home screen, and deleting from a row's swipe menu. */
public class DayTabsTest extends Harness {

    /** A time later today (earlier today after 23:00) that leaves room for a half-hour item before midnight. */
    static long laterToday() {
        DateTime now = new DateTime();
        // Returns epoch seconds, the unit the server uses. At 22:50 it gives 23:10, and a
        // 30-minute item still ends at 23:40 today. At 23:30, adding 20 minutes and then 30 more
        // would cross midnight, so it falls back to today at noon.
        return (now.getHourOfDay() < 23 ? now.plusMinutes(20) : now.withTime(12, 0, 0, 0)).getMillis() / 1000;
    }

    static long dayAt(DateTime day, int hour) {
        // Epoch seconds for the given day at hour:00:00.000 in the default time zone. Tomorrow's
        // items built with it lie wholly inside tomorrow whatever the current time is.
        return day.withTime(hour, 0, 0, 0).getMillis() / 1000;
    }

    /** The titles the list holds, in order. */
    static List<String> titles(View list) {
        ListView lv = (ListView) list;
        List<String> titles = new ArrayList<>();
        // Walks the adapter rather than the child views, so rows not laid out on screen are
        // counted too. Every item must be a ScheduleBean or the cast throws.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            titles.add(((ScheduleBean) lv.getAdapter().getItem(i)).getSchedulesTitle());
        }
        return titles;
    }

    static View tab(NewMainActivity main, Class<? extends Fragment> type) {
        // Returns the first fragment of the given class that is attached to the activity. A tab
        // that has not been added yet, such as tomorrow before its button is tapped, makes this
        // throw.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private NewMainActivity start() {
        grantAll();
        // setup takes the activity through create, start and resume, with the permissions already
        // granted.
        return Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    /** Runs the main looper a task at a time until done holds; the progress bar must show before, and not after. */
    private void waitShowingProgress(View bar, Callable<Boolean> done) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        boolean shown = false;
        // Ends only once the bar has been seen visible and done holds, giving up after 2000 rounds
        // so the assertions below report the failure.
        for (int i = 0; i < 2000 && !(shown && done.call()); i++) {
            // An empty looper means the answer is still on its way over the network, so the loop
            // sleeps instead of spinning. runOneTask, rather than idle, lets the visibility check
            // run after every single task, so it catches a bar that shows and hides again within
            // one batch of tasks.
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            // Sticky: once the bar has been seen visible, later hiding it does not clear the flag.
            shown |= bar.getVisibility() == View.VISIBLE;
        }
        assertTrue("progress shown", shown);
        assertTrue(done.call());
        // The bar must end INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    private ScheduleBean finish(ScheduleBean item) throws Exception {
        // A one-element array lets the lambda and the listener share the answer. The Listener
        // fails the test if the request fails.
        final Result<?>[] answer = new Result<?>[1];
        HttpRequestUtil.finishSchedule(UserUtil.getObjectId(app), item.getObjectId(), new Listener<ScheduleBean>(answer));
        waitFor(() -> answer[0] != null);
        // The server's updated copy of the item, as the finish event needs it.
        return (ScheduleBean) answer[0].data;
    }

    @Test
    public void todayTabSplitsCountsShowsEmptyPageAndRefreshesOnDoubleTapAndEvents() throws Exception {
        loginUser("13800000001");
        NewMainActivity main = start();
        View today = tab(main, TodayFragment.class);
        View bar = today.findViewById(R.id.progress_bar);
        // The first load for a user with nothing yet: both counters read 0, the empty page shows
        // and the content is INVISIBLE.
        waitFor(() -> "未完成 · 0".equals(text(today, R.id.tv_wait)));
        assertEquals("已完成 · 0", text(today, R.id.tv_complete));
        assertEquals(View.VISIBLE, today.findViewById(R.id.view_no_data_page).getVisibility());
        assertEquals(View.INVISIBLE, today.findViewById(R.id.ll_content).getVisibility());
        assertEquals(View.INVISIBLE, bar.getVisibility());

        long t = laterToday();
        // One schedule today, one tomorrow, which the today tab must not count, and a to-do at t
        // that is finished at once. None of them show until the tab reloads.
        addItem(0, "今天日程", t, t + 1800, 0);
        DateTime tomorrow = new DateTime().plusDays(1);
        addItem(0, "明天日程", dayAt(tomorrow, 10), dayAt(tomorrow, 11), 0);
        finish(addItem(1, "今天待办", t, t, 0));
        // a single tap on the shown tab doesn't reload; a second one within 400 ms does
        View tabButton = main.findViewById(R.id.rl_tab_today);
        click(tabButton);
        // 500 ms lies outside the 400 ms double-tap window, so this first tap cannot pair with the
        // next two. Running the looper proves that nothing it queued reloaded the tab.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未完成 · 0", text(today, R.id.tv_wait));
        click(tabButton);
        click(tabButton);
        // Expected after the reload: unfinished 1 (today's schedule), finished 1 (the finished
        // to-do), and tomorrow's schedule left out.
        waitShowingProgress(bar, () -> "未完成 · 1".equals(text(today, R.id.tv_wait)));
        assertEquals("已完成 · 1", text(today, R.id.tv_complete));
        assertEquals(View.GONE, today.findViewById(R.id.view_no_data_page).getVisibility());
        assertEquals(Arrays.asList("今天日程"), titles(today.findViewById(R.id.lv_schedule)));
        // Tapping the finished counter switches the list to finished items.
        click(today.findViewById(R.id.tv_complete));
        assertEquals(Arrays.asList("今天待办"), titles(today.findViewById(R.id.lv_schedule)));
        shadowOf(Looper.getMainLooper()).idle(); // butterknife takes the next click once the looper ran
        // Switches back to the unfinished list that the following checks read.
        click(today.findViewById(R.id.tv_wait));

        // what other screens add or finish reloads the tab
        ScheduleBean todo = addItem(1, "无期限任务", 0, 2000000000L, 0);
        // The tab reloads from the server on this event, so the unfinished count goes from 1 to 2.
        EventBus.getDefault().post(new AddScheduleEvent(todo));
        waitFor(() -> "未完成 · 2".equals(text(today, R.id.tv_wait)));
        // schedules first, then to-dos under the 待办 header, though this to-do starts earlier
        ListView lv = (ListView) today.findViewById(R.id.lv_schedule);
        assertEquals(Arrays.asList("今天日程", "无期限任务"), titles(lv));
        ArrayList<View> header = new ArrayList<>();
        // Builds the row at position 1 from scratch and collects every view whose text contains
        // 待办.
        lv.getAdapter().getView(1, null, lv).findViewsWithText(header, "待办", View.FIND_VIEWS_WITH_TEXT);
        assertEquals("the 待办 header and the row's 待办 label", 2, header.size());
        // Creates a schedule, finishes it on the server, then posts the finish. The finished count
        // goes from 1 to 2 while unfinished stays at 2.
        EventBus.getDefault().post(new FinishScheduleEvent(finish(addItem(0, "又一日程", t, t + 600, 0))));
        waitFor(() -> "已完成 · 2".equals(text(today, R.id.tv_complete)));
        assertEquals("未完成 · 2", text(today, R.id.tv_wait));
    }

    @Test
    public void tomorrowTabListsOnlyTomorrowAndFollowsEvents() throws Exception {
        loginUser("13800000002");
        // Today's schedule exists before the screen opens, so the tab's very first load must
        // already leave it out.
        long t = laterToday();
        DateTime tomorrow = new DateTime().plusDays(1);
        addItem(0, "今天日程", t, t + 1800, 0);
        NewMainActivity main = start();
        View button = main.findViewById(R.id.rl_tab_tomorrow);
        click(button);
        // The tomorrow fragment is only added once its button has been tapped and the looper has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        View view = tab(main, TomorrowFragment.class);
        waitFor(() -> "未完成 · 0".equals(text(view, R.id.tv_wait)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.view_no_data_page).getVisibility());
        // The header reads 明天· followed by tomorrow's date in yyyy-MM-dd form.
        assertEquals("明天·" + tomorrow.toString("yyyy-MM-dd"), text(view, R.id.tv_select_time));

        addItem(0, "明天日程", dayAt(tomorrow, 10), dayAt(tomorrow, 11), 0);
        // A to-do at 09:00 tomorrow, finished at once, so it counts only as finished.
        finish(addItem(1, "明天待办", dayAt(tomorrow, 9), dayAt(tomorrow, 9), 0));
        click(button);
        click(button);
        waitShowingProgress(view.findViewById(R.id.progress_bar), () -> "未完成 · 1".equals(text(view, R.id.tv_wait)));
        assertEquals("已完成 · 1", text(view, R.id.tv_complete));
        assertEquals(View.GONE, view.findViewById(R.id.view_no_data_page).getVisibility());
        assertEquals(Arrays.asList("明天日程"), titles(view.findViewById(R.id.lv_schedule)));

        // a schedule added for tomorrow joins the list, one for today doesn't; a finished one moves over
        ScheduleBean more = addItem(0, "明天会议", dayAt(tomorrow, 15), dayAt(tomorrow, 16), 0);
        EventBus.getDefault().post(new AddScheduleEvent(more));
        EventBus.getDefault().post(new AddScheduleEvent(addItem(0, "今天会议", t, t + 600, 0)));
        // Checked straight after posting with no looper run, so the list must change inside post
        // itself, without a trip to the server.
        assertEquals(Arrays.asList("明天日程", "明天会议"), titles(view.findViewById(R.id.lv_schedule)));
        EventBus.getDefault().post(new FinishScheduleEvent(finish(more)));
        assertEquals("未完成 · 1", text(view, R.id.tv_wait));
        // Finishing 明天会议 moves it across: unfinished stays at 1 and finished goes from 1 to 2.
        assertEquals("已完成 · 2", text(view, R.id.tv_complete));
    }

    @Test
    public void recreatedHomeScreenHoldsOneTodayTab() throws Exception {
        loginUser("13800000004");
        grantAll();
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        // recreate destroys and rebuilds the activity, and the fragment manager brings back the
        // fragments it saved. The check below requires that a restored today tab and a newly made
        // one do not both end up attached.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> tabs = controller.get().getSupportFragmentManager().getFragments();
        assertEquals(1, tabs.size());
        assertTrue(tabs.get(0) instanceof TodayFragment);
    }

    /** Counts the requests that ended. */
    public static class Finished {
        /**
         * Read by waitFor on the test thread.
         */
        int count;

        @Subscribe
        public void onFinish(RequestFinishEvent event) {
            // Counts every request that finishes after registration, whether it succeeded or
            // failed.
            count++;
        }
    }

    @Test
    public void answersArrivingAfterTheHomeScreenClosedAreDropped() throws Exception {
        loginUser("13800000005");
        grantAll();
        // Kept so each tab except tomorrow can be pointed back at the real server.
        String url = System.getProperty("rili.server.url");
        Finished finished = new Finished();
        // The server answers once the screen is gone; tomorrow's query fails (404).
        synchronized (server) {
            ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
            // These three tab requests plus the today tab's first load make the four finishes
            // awaited below.
            for (int tab : new int[]{R.id.rl_tab_tomorrow, R.id.rl_tab_week, R.id.rl_tab_month}) {
                // The test relies on each tab's request using the url that is current when its
                // button is tapped.
                System.setProperty("rili.server.url", tab == R.id.rl_tab_tomorrow ? url + "missing/" : url);
                click(controller.get().findViewById(tab));
                shadowOf(Looper.getMainLooper()).idle();
            }
            controller.pause().stop().destroy();
            // Registered only after destroy, so only requests that end after the screen closed are
            // counted.
            EventBus.getDefault().register(finished);
        }
        // All four must still report finishing, the failed tomorrow request included, once the
        // server lets them through.
        waitFor(() -> finished.count == 4);
    }

    /** Clicks the delete button in the swipe menu of the row showing title. */
    private void delete(View tab, String title) {
        ListView lv = (ListView) tab.findViewById(R.id.lv_schedule);
        // Lays out the list so its child rows exist. getChildCount covers only the rows currently
        // on screen.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (title.equals(text(row, R.id.tv_schedule_content))) {
                // Clicks the menu's delete icon directly, without swiping. click also asserts that
                // a click listener handled it.
                click(row.findViewById(R.id.iv_category_del));
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void swipeMenuDeleteRemovesTheRowOnTheServerOrToastsWhenItIsDown() throws Exception {
        String user = loginUser("13800000003");
        long t = laterToday();
        // Three back-to-back 10-minute schedules: t to t+600, t+600 to t+1200 and t+1200 to
        // t+1800.
        ScheduleBean first = addItem(0, "甲", t, t + 600, 0);
        addItem(0, "乙", t + 600, t + 1200, 0);
        addItem(0, "丙", t + 1200, t + 1800, 0);
        NewMainActivity main = start();
        View today = tab(main, TodayFragment.class);
        waitFor(() -> "未完成 · 3".equals(text(today, R.id.tv_wait)));

        // today tab (HomeAdapter): the server marks it removed, the event reloads the tab
        delete(today, "甲");
        waitFor(() -> "未完成 · 2".equals(text(today, R.id.tv_wait)));
        assertEquals(Arrays.asList("乙", "丙"), titles(today.findViewById(R.id.lv_schedule)));
        final Result<?>[] answer = new Result<?>[1];
        // Queries the server directly to see the deleted item's stored state.
        HttpRequestUtil.queryScheduleToday(user, new Listener<List<ScheduleBean>>(answer));
        waitFor(() -> answer[0] != null);
        List<?> onServer = (List<?>) answer[0].data;
        // indexOf finds the server's copy of first through ScheduleBean.equals. Its status must be
        // -1, so the item is still stored, only marked.
        assertEquals(-1, ((ScheduleBean) onServer.get(onServer.indexOf(first))).getStatus());

        // week tab (ManyDayAdapter): its own counts follow the event, and so does the today tab
        click(main.findViewById(R.id.rl_tab_week));
        // The week fragment exists only once its tab has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        View week = tab(main, WeekFragment.class);
        waitFor(() -> "未完成 · 2".equals(text(week, R.id.tv_wait)));
        delete(week, "乙");
        // Both counters must drop, so the delete from the week tab also reaches the today tab.
        waitFor(() -> "未完成 · 1".equals(text(week, R.id.tv_wait)) && "未完成 · 1".equals(text(today, R.id.tv_wait)));
        assertEquals(Arrays.asList("丙"), titles(week.findViewById(R.id.lv_schedule)));

        // server down: a toast, the row stays
        System.setProperty("rili.server.url", "http://127.0.0.1:1/");
        delete(week, "丙");
        waitForToast("删除失败");
        assertEquals(Arrays.asList("丙"), titles(week.findViewById(R.id.lv_schedule)));
        // Neither the list nor the counter changes on a failed delete.
        assertEquals("未完成 · 1", text(week, R.id.tv_wait));
    }
}
