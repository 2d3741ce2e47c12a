/*
 * Feeds push intents to PushIntentService by building the service with Robolectric and starting
 * it, then checks the notifications it posts and the screen they open. deliverPayload wraps the
 * payload's bytes in a GTTransmitMessage under the message-data action. nextServiceIntent drains
 * the intents the app started for services until one has the wanted action. The first test shows
 * that a non-JSON payload posts nothing, that a schedule's JSON posts a reminder with its time
 * range that opens the details screen, and that a to-do shows its deadline. The second replays the
 * client-id intent and expects the alias to be set only once a user is stored.
 */
package com.evvotec.rili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.evvotec.rili.activity.ScheduleDetailsActivity;
import com.evvotec.rili.model.ScheduleBean;
import com.evvotec.rili.service.PushIntentService;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Job 17: push payloads become reminders that open the details; a new client id binds the alias. */
public class PushTest extends Harness {

    private void deliver(Intent intent) {
        // create and then startCommand run the service's start handling. Idling the looper then
        // runs whatever it posted.
        Robolectric.buildService(PushIntentService.class, intent).create().startCommand(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void deliverPayload(String payload) {
        Intent intent = new Intent(GTIntentService.ACTION_MESSAGE_DATA);
        intent.putExtra(GTIntentService.EXTRA_MESSAGE, new GTTransmitMessage("appid", "task", "msg",
                payload.getBytes(), app.getPackageName(), PushManager.getInstance().getClientid(app)));
        deliver(intent);
    }

    /** The next intent the app started for the push service with this action. */
    private Intent nextServiceIntent(String action) {
        Intent intent;
        // Each call removes the intent it returns, so intents with other actions are used up and
        // lost.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    @Test
    public void payloadBecomesNotificationOpeningItsDetails() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sent before any login, and not a schedule's JSON, so no notification may appear.
        deliverPayload("不是日程");
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        loginUser("13800000017");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 30);
        // Three days ahead at 09:30, in seconds. Seconds and milliseconds are left as they are,
        // but the format below shows only minutes.
        long start = day.getTimeInMillis() / 1000;
        // Lasts 5400 s (90 minutes), with the notice 600 s before the start.
        ScheduleBean schedule = addItem(0, "周会", start, start + 5400, start - 600);
        deliverPayload(JSON.toJSONString(schedule));

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("日程提醒：周会", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(f.format(new Date(start * 1000)) + "至" + f.format(new Date((start + 5400) * 1000)),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The last of the pending intent's saved intents must be the details screen.
        Intent[] opened = shadowOf(n.contentIntent).getSavedIntents();
        Intent details = opened[opened.length - 1];
        assertEquals(ScheduleDetailsActivity.class.getName(), details.getComponent().getClassName());
        ScheduleDetailsActivity screen = Robolectric.buildActivity(ScheduleDetailsActivity.class, details).setup().get();
        assertText("周会", screen.findViewById(R.id.tv_schedule_text));
        assertText("删除日程", screen.findViewById(R.id.tv_delete_schedule));

        // The receipt's result (FeedbackCmdMessage, action 10006) comes back to the service: only logged.
        deliver(nextServiceIntent(GTIntentService.ACTION_COMMAND_RESULT));
        // Handling the command result posts nothing new.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // A to-do shows its deadline.
        ScheduleBean todo = addItem(1, "交报告", 0, start, 0);
        deliverPayload(JSON.toJSONString(todo));
        // The notification posted with id 1.
        n = shadowOf(nm).getNotification(1);
        assertEquals("待办提醒：交报告", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("截止时间：" + f.format(new Date(start * 1000)), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newClientIdBindsAliasOfStoredUser() throws Exception {
        // The client-id intent already started for the push service carries the current client id.
        Intent clientId = nextServiceIntent(GTIntentService.ACTION_CLIENT_ID);
        assertEquals(PushManager.getInstance().getClientid(app), clientId.getStringExtra(GTIntentService.EXTRA_CLIENT_ID));
        deliver(clientId);
        // With no stored user, handling it leaves the alias unset.
        assertNull(PushManager.getInstance().getAlias(app));

        String objectId = loginUser("13800000018");
        // The same intent, replayed once a user is stored, binds that user's objectId as the
        // alias.
        deliver(clientId);
        assertEquals(objectId, PushManager.getInstance().getAlias(app));
    }
}
