/*
 * Drives the schedule and to-do editing screens end to end under Robolectric. Each test fills a
 * form through its real views, the time-picker dialogs and the category list, taps save, then
 * reads the item back from the server to check what was stored. An Events subscriber registered on
 * the default EventBus before each test records every add, edit, finish and delete event in order.
 * saved(n, type) uses the n-th event to find the stored bean by objectId, so the event count in a
 * test must match the saves it has made so far. Times are compared as formatted strings cut to the
 * minute.
 */
package com.evvotec.rili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evvotec.rili.activity.CategoryActivity;
import com.evvotec.rili.activity.ConvertActivity;
import com.evvotec.rili.activity.NewMainActivity;
import com.evvotec.rili.activity.PublishScheduleActivity;
import com.evvotec.rili.activity.ScheduleDetailsActivity;
import com.evvotec.rili.event.AddScheduleEvent;
import com.evvotec.rili.event.DelScheduleEvent;
import com.evvotec.rili.event.EditScheduleEvent;
import com.evvotec.rili.event.FinishScheduleEvent;
import com.evvotec.rili.fragment.PublishScheduleFragment;
import com.evvotec.rili.fragment.PublishWaitHandleFragment;
import com.evvotec.rili.fragment.tab.TomorrowFragment;
import com.evvotec.rili.model.CategoryBean;
import com.evvotec.rili.model.Result;
import com.evvotec.rili.model.ScheduleBean;
import com.evvotec.rili.net.HttpRequestUtil;
import com.evvotec.rili.util.UserUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Jobs 8-12: add a schedule or a to-do, edit, the details screen, convert a to-do. */
public class ScheduleScreensTest extends Harness {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1: Sunday is 1, so it maps to 周日 at index 0, and
     * Saturday's 7 maps to 周六 at index 6.
     */
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * One collector per test instance. Its lists grow in post order, so a test's n-th save sits at
     * index n - 1.
     */
    private final Events events = new Events();

    @Before
    public void user() throws Exception {
        grantAll();
        loginUser("13800000008");
        // Stores three categories in this order, so rows 0, 1 and 2 in chooseCategory are 工作, 私人
        // and 商务, each stored with its color.
        UserUtil.saveCategory(app, JSON.toJSONString(Arrays.asList(new CategoryBean("工作", "#B7C788"),
                new CategoryBean("私人", "#1C3E30"), new CategoryBean("商务", "#E2723D"))));
        // The collector subscribes before any screen is built, so saved() can see every event a
        // test's screens post.
        EventBus.getDefault().register(events);
    }

    @Test
    public void addScheduleChecksItsFieldsAndStoresTheChosenValues() throws Exception {
        PublishScheduleActivity act = Robolectric.buildActivity(PublishScheduleActivity.class).setup().get();
        View form = page(act, PublishScheduleFragment.class);
        View save = act.findViewById(R.id.tv_title_right);
        // Saving with no text is refused before any other field is checked.
        click(save);
        assertEquals("请输入日程内容", ShadowToast.getTextOfLatestToast());
        type(form, "项目评审");
        // Turning all day on with no day picked makes save ask for a reminder time. The click
        // further down turns it off again for the timed case.
        form.findViewById(R.id.day_switch).performClick();
        click(save);
        assertEquals("请选择提醒时间", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.day_switch).performClick();

        Calendar start = at(3, 10, 0);
        Calendar end = at(3, 11, 30);
        pick(form, R.id.ll_start_time_container, start);
        // An end at 09:00, before the 10:00 start, is refused with a toast. The next pick at 11:30
        // is accepted.
        pick(form, R.id.ll_end_time_container, at(3, 9, 0));
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        pick(form, R.id.ll_end_time_container, end);
        assertText(fmt("MM-dd HH:mm", start), form.findViewById(R.id.tv_start_time));
        assertText(fmt("MM-dd HH:mm", end), form.findViewById(R.id.tv_end_time));
        // Ten minutes before the 10:00 start gives the 09:50 notice time expected below.
        click(form.findViewById(R.id.tv_ten_min));
        // Priority one is stored as schedule level 1.
        click(form.findViewById(R.id.tv_priority_one));
        // Row 1 is 私人, so its color #1C3E30 is stored with it.
        chooseCategory(act, form, 1);
        assertText("私人", form.findViewById(R.id.tv_category_name));
        click(save);
        ScheduleBean saved = saved(1, AddScheduleEvent.class);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        // Type 0 and allDay 0 mark a timed schedule. Each time is compared to the minute through
        // values().
        assertEquals(Arrays.asList("项目评审", 0, 0, 1, "私人", "#1C3E30", minute(start), minute(end),
                minute(at(3, 9, 50))), values(saved));

        // all day: the start picker sets the day and a 09:00 reminder, the reminder picker another time
        act = Robolectric.buildActivity(PublishScheduleActivity.class).setup().get();
        form = page(act, PublishScheduleFragment.class);
        type(form, "年假");
        form.findViewById(R.id.day_switch).performClick();
        pick(form, R.id.ll_start_time_container, at(4, 0, 0));
        assertText(fmt("MM-dd 09:00", at(4, 0, 0)), form.findViewById(R.id.tv_remind_time));
        pick(form, R.id.tv_remind_time, at(4, 8, 15));
        click(act.findViewById(R.id.tv_title_right));
        // This is the test's second AddScheduleEvent, since the collector still holds the first
        // save.
        saved = saved(2, AddScheduleEvent.class);
        // An all-day item is stored with allDay 1 and a start at 00:00:00 of the picked day. Its
        // notice keeps the reminder picker's 08:15, and its end is checked on the next line to
        // fall at 23:59:59.
        assertEquals(Arrays.asList(1, fmt("yyyy-MM-dd 00:00:00", at(4, 0, 0)), fmt("yyyy-MM-dd 08:15", at(4, 0, 0))),
                Arrays.<Object>asList(saved.getAllDay(), saved.getStartTime(), saved.getNoticeTime().substring(0, 16)));
        assertTrue(saved.getEndTime().endsWith(" 23:59:59"));
    }

    @Test
    public void addTodoWithAPickedDeadlineOrSevenDaysAhead() throws Exception {
        PublishScheduleActivity act = Robolectric.buildActivity(PublishScheduleActivity.class).setup().get();
        // tv_wait switches the publish screen to its to-do page, which has its own empty-text
        // message.
        click(act.findViewById(R.id.tv_wait));
        View form = page(act, PublishWaitHandleFragment.class);
        click(act.findViewById(R.id.tv_title_right));
        assertEquals("请输入待办内容", ShadowToast.getTextOfLatestToast());
        type(form, "交报告");
        // A to-do has one end time. Its picker takes the day and the time together, and the form
        // shows 18:00.
        pick(form, R.id.ll_end_time_click_zone, at(1, 18, 0));
        assertText(fmt("MM-dd 18:00", at(1, 0, 0)), form.findViewById(R.id.tv_end_time));
        // Priority two is stored as level 2.
        click(form.findViewById(R.id.tv_priority_two));
        click(act.findViewById(R.id.tv_title_right));
        ScheduleBean saved = saved(1, AddScheduleEvent.class);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        // Type 1 marks a to-do. With no category chosen, the stored typeTitle is an empty string.
        assertEquals(Arrays.asList(1, "交报告", 2, "", minute(at(1, 18, 0))), Arrays.<Object>asList(saved.getType(),
                saved.getSchedulesTitle(), saved.getSchedulesLevel(), saved.getTypeTitle(),
                saved.getEndTime().substring(0, 16)));
        // saved without a category: the tomorrow tab's row and the details screen still show it
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        click(main.findViewById(R.id.rl_tab_tomorrow));
        // Idling lets the tab switch run before the tomorrow fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) DayTabsTest.tab(main, TomorrowFragment.class).findViewById(R.id.lv_schedule);
        // waitFor polls until the tab's adapter holds exactly the one saved to-do.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertText("交报告", list.getAdapter().getView(0, null, list).findViewById(R.id.tv_schedule_content));
        // details() builds the details screen from the server's copy, so a to-do without a
        // category also opens there.
        assertText("交报告", details(saved).findViewById(R.id.tv_schedule_text));

        act = Robolectric.buildActivity(PublishScheduleActivity.class).setup().get();
        click(act.findViewById(R.id.tv_wait));
        form = page(act, PublishWaitHandleFragment.class);
        type(form, "买菜");
        chooseCategory(act, form, 2);
        // Taken just before saving. With no deadline picked, the stored end should be seven days
        // (7 × 86,400,000 ms) from now, and the check below allows one minute either way.
        long weekAhead = System.currentTimeMillis() + 7 * 86400000L;
        click(act.findViewById(R.id.tv_title_right));
        saved = saved(2, AddScheduleEvent.class);
        // Parsing the full seconds format turns the stored end back into milliseconds for that
        // comparison.
        long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(saved.getEndTime()).getTime();
        assertTrue(saved.getEndTime(), Math.abs(end - weekAhead) < 60000);
        assertEquals("商务", saved.getTypeTitle());
    }

    @Test
    public void editFromDetailsFillsTheFormAndRefreshesDetails() throws Exception {
        Calendar start = at(3, 10, 0);
        // A notice 600 s before the start is the ten-minute reminder the form must show as chosen.
        ScheduleBean item = addItem(0, "周会", sec(start), sec(at(3, 11, 30)), sec(start) - 600);
        ScheduleDetailsActivity details = details(item);
        // The title bar's right button on the details screen opens the publish screen filled with
        // this item.
        click(details.findViewById(R.id.tv_title_right));
        PublishScheduleActivity act = next(PublishScheduleActivity.class);
        View form = page(act, PublishScheduleFragment.class);
        assertText("周会", form.findViewById(R.id.et_schedule_text));
        assertText(fmt("MM-dd HH:mm", start), form.findViewById(R.id.tv_start_time));
        assertText(fmt("MM-dd 11:30", start), form.findViewById(R.id.tv_end_time));
        // The item is expected at level 2 with a 10-minute reminder, and both chips must show as
        // chosen.
        assertChosen(form, R.id.tv_priority_two);
        assertChosen(form, R.id.tv_ten_min);

        // Only the text changes, so the saved times must equal the item's original ones.
        type(form, "周会改到下午");
        click(act.findViewById(R.id.tv_title_right));
        ScheduleBean saved = saved(1, EditScheduleEvent.class);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        // The details screen, still open behind the form, already shows the new text.
        assertText("周会改到下午", details.findViewById(R.id.tv_schedule_text));
        assertEquals(Arrays.asList("周会改到下午", 0, 0, 2, "工作", "#B7C788", item.getStartTime().substring(0, 16),
                item.getEndTime().substring(0, 16), item.getNoticeTime().substring(0, 16)), values(saved));
    }

    @Test
    public void detailsShowTheItemAndMarkItFinishedOrDeleteIt() throws Exception {
        Calendar start = at(3, 10, 0);
        Calendar end = at(4, 18, 0);
        ScheduleBean meeting = addItem(0, "评审", sec(start), sec(at(3, 11, 30)), sec(start) - 600);
        ScheduleDetailsActivity d = details(meeting);
        assertText("日程", d.findViewById(R.id.tv_title));
        // A schedule that ends on its start day shows one line: the start date and time, then only
        // the end's HH:mm after a dash.
        assertText(fmt("yyyy-MM-dd  HH:mm", start) + "-11:30", d.findViewById(R.id.tv_schedule_time));
        assertText(WEEK[start.get(Calendar.DAY_OF_WEEK) - 1], d.findViewById(R.id.tv_schedule_week));
        // A notice 600 s before the start reads as 10min前.
        assertText("10min前", d.findViewById(R.id.tv_remind_value));
        assertText(" ! ! ", d.findViewById(R.id.tv_priority_value));
        assertText("工作", d.findViewById(R.id.tv_category_name));

        // Ending on a later day, the trip shows its start and end as two full lines.
        ScheduleBean trip = addItem(0, "出差", sec(start), sec(end), sec(start));
        ScheduleDetailsActivity d2 = details(trip);
        assertText(fmt("yyyy-MM-dd  HH:mm", start) + "\n" + fmt("yyyy-MM-dd  HH:mm", end),
                d2.findViewById(R.id.tv_schedule_time));

        // A to-do with notice 0 is titled 待办 and shows 无 as its reminder. With these fixed times,
        // its time row is hidden.
        ScheduleDetailsActivity todo = details(addItem(1, "买票", 2000000000L, 2000000000L, 0));
        assertText("待办", todo.findViewById(R.id.tv_title));
        assertText("无", todo.findViewById(R.id.tv_remind_value));
        assertEquals(View.GONE, todo.findViewById(R.id.tv_schedule_time).getVisibility());
        // A to-do ending at a calendar time shows that end in the reminder row instead.
        todo = details(addItem(1, "交表", sec(end), sec(end), 0));
        assertText(fmt("yyyy-MM-dd  HH:mm", end), todo.findViewById(R.id.tv_remind_value));

        // Finishing is the test's first event. It stores status 1 and closes the screen.
        click(d.findViewById(R.id.tv_confirm));
        assertEquals(1, saved(1, FinishScheduleEvent.class).getStatus());
        assertEquals("标记成功", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isFinishing());
        // Deleting the trip posts the second event and stores status -1. saved() still finds the
        // bean, so the server keeps the item with that status.
        click(d2.findViewById(R.id.tv_delete_schedule));
        assertEquals(-1, saved(2, DelScheduleEvent.class).getStatus());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(d2.isFinishing());
    }

    @Test
    public void convertTodoFromItsHomeRowIntoASchedule() throws Exception {
        ScheduleBean todo = addItem(1, "写周报", 2000000000L, 2000000000L, 0);
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The home screen's own list is found on the activity itself, not inside a tab fragment.
        final ListView list = (ListView) main.findViewById(R.id.lv_schedule);
        // The poll checks the adapter for null before counting, since the list may not have one
        // yet.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The edit icon on a to-do row opens the convert screen.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_category_edit));
        ConvertActivity act = next(ConvertActivity.class);
        // ConvertActivity's form has no fragment page, so its whole content view is passed to
        // pick().
        View form = act.findViewById(android.R.id.content);
        assertText("写周报", form.findViewById(R.id.et_schedule_text));
        assertChosen(form, R.id.tv_priority_two);

        Calendar start = at(3, 14, 0);
        pick(form, R.id.ll_start_time_container, start);
        pick(form, R.id.ll_end_time_container, at(3, 16, 0));
        // Half an hour before the 14:00 start gives the 13:30 notice checked below.
        click(form.findViewById(R.id.tv_semih));
        click(act.findViewById(R.id.tv_title_right));
        ScheduleBean saved = saved(1, EditScheduleEvent.class);
        assertEquals("转换成功", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        // Conversion edits the same item in place: the objectId is kept while the type changes
        // from 1 to 0.
        assertEquals(todo.getObjectId(), saved.getObjectId());
        assertEquals(Arrays.asList("写周报", 0, 0, 2, "工作", "#B7C788", minute(start), minute(at(3, 16, 0)),
                minute(at(3, 13, 30))), values(saved));
    }

    /** The events the editing screens post, and the server's copy of the bean each carries. */
    public static class Events {
        /**
         * Each handler adds the event and its bean at the same index, so got and beans stay
         * parallel. For an edit, the bean is the new version.
         */
        final List<Object> got = new ArrayList<>();
        final List<ScheduleBean> beans = new ArrayList<>();

        @Subscribe
        public void on(AddScheduleEvent e) {
            got.add(e);
            beans.add(e.getSchedule());
        }

        @Subscribe
        public void on(EditScheduleEvent e) {
            got.add(e);
            beans.add(e.getNewSchedule());
        }

        @Subscribe
        public void on(FinishScheduleEvent e) {
            got.add(e);
            beans.add(e.getSchedule());
        }

        @Subscribe
        public void on(DelScheduleEvent e) {
            got.add(e);
            beans.add(e.getSchedule());
        }
    }

    /** Waits for the n-th event, checks its class and reads its item back from the server. */
    @SuppressWarnings("unchecked")
    private ScheduleBean saved(int n, Class<?> type) throws Exception {
        waitFor(() -> events.got.size() >= n);
        // The count must be exactly n, not at least n, so an extra event from a screen fails here.
        assertEquals(n, events.got.size());
        assertTrue(type.isInstance(events.got.get(n - 1)));
        // Only the id is taken from the event's bean. The fields a test checks come from the
        // server's copy fetched next.
        String objectId = events.beans.get(n - 1).getObjectId();
        final Result<?>[] answer = new Result<?>[1];
        // Listener is handed the one-slot array, and the poll below waits until it has been filled
        // with the reply.
        HttpRequestUtil.querySchedule(UserUtil.getObjectId(app), 0L, 2100000000L, 1,
                new Listener<List<ScheduleBean>>(answer));
        waitFor(() -> answer[0] != null);
        for (ScheduleBean item : (List<ScheduleBean>) answer[0].data) {
            if (item.getObjectId().equals(objectId)) {
                return item;
            }
        }
        // Reached when the reply holds no item with that id.
        throw new AssertionError("not stored: " + objectId);
    }

    private static List<Object> values(ScheduleBean b) {
        // Lists the fields in the order the tests' expected lists use. The three times are cut to
        // 16 characters, yyyy-MM-dd HH:mm, so seconds never affect a match.
        return Arrays.<Object>asList(b.getSchedulesTitle(), b.getType(), b.getAllDay(), b.getSchedulesLevel(),
                b.getTypeTitle(), b.getTypeColor(), b.getStartTime().substring(0, 16), b.getEndTime().substring(0, 16),
                b.getNoticeTime().substring(0, 16));
    }

    private ScheduleDetailsActivity details(ScheduleBean item) {
        // Starts the details screen with the bean under the schedule extra key.
        return Robolectric.buildActivity(ScheduleDetailsActivity.class,
                new Intent(app, ScheduleDetailsActivity.class).putExtra("schedule", item)).setup().get();
    }

    /** The view of the publish screen's page of that class. */
    private static View page(PublishScheduleActivity act, Class<? extends Fragment> type) {
        // Idling first lets the publish screen's pending fragment work run, so a page just
        // switched to is in the manager.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static void type(View form, String text) {
        ((EditText) form.findViewById(R.id.et_schedule_text)).setText(text);
    }

    /** A chosen chip is drawn in white. */
    private void assertChosen(View form, int id) {
        assertEquals(app.getResources().getColor(R.color.color_FFFFFF),
                ((TextView) form.findViewById(id)).getCurrentTextColor());
    }

    /** Opens the category list from the form, taps a row and hands the result back to the form. */
    private static void chooseCategory(Activity act, View form, int row) {
        click(form.findViewById(R.id.ll_category));
        // The form starts CategoryActivity for a result. Its intent is reused to build that
        // screen.
        ShadowActivity.IntentForResult request = shadowOf(act).getNextStartedActivityForResult();
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, request.intent).setup().get();
        ListView list = (ListView) categories.findViewById(R.id.slv_category);
        click(list.getAdapter().getView(row, null, list).findViewById(R.id.rl_content));
        // The two activities are built separately, so the result the category screen set is handed
        // to the form's activity by hand.
        shadowOf(act).receiveResult(request.intent, shadowOf(categories).getResultCode(),
                shadowOf(categories).getResultIntent());
    }

    /** Opens a time picker from the form, turns its wheels to t as a user scrolls them, confirms. */
    private static void pick(View form, int opener, Calendar t) {
        click(form.findViewById(opener));
        // The picker is the latest dialog, and its wheels are found by tag inside its window.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String[] tags = {"year", "month", "day", "hour", "minute"};
        // Calendar months count from 0, so adding 1 gives the value the month wheel is set to. For
        // example, MONTH 0 becomes 1.
        int[] values = {t.get(Calendar.YEAR), t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH),
                t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE)};
        // Two passes run because a wheel's listener may change another wheel. Setting all five
        // again after every listener has run leaves each wheel present at t.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < tags.length; i++) {
                NumberPicker wheel = (NumberPicker) root.findViewWithTag(tags[i]);
                // A wheel the dialog lacks is skipped, so pickers with fewer wheels can be driven
                // too.
                if (wheel != null) {
                    int old = wheel.getValue();
                    wheel.setValue(values[i]);
                    // NumberPicker.setValue does not notify the listener, so the change is passed
                    // on by hand, as a user's scroll would pass it.
                    shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, values[i]);
                }
            }
        }
        ArrayList<View> ok = new ArrayList<>();
        // Confirms with the first view in the dialog whose text is 确定.
        root.findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        click(ok.get(0));
    }


    private static long sec(Calendar c) {
        // Integer division drops the milliseconds. For example, 1,500 ms gives 1 s.
        return c.getTimeInMillis() / 1000;
    }

    private static String minute(Calendar c) {
        return fmt("yyyy-MM-dd HH:mm", c);
    }

    private static String fmt(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
    }
}
