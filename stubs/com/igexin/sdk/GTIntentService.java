/*
 * Subclasses get each push event as one callback call: onStartCommand picks the callback by the
 * Intent's action and reads its argument from the extras, and a null Intent or an unknown action
 * calls nothing.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Stand-in for the push SDK's callback service. The push service starts it with one Intent per
 * event: the action says which callback, the extra carries its argument.
 * <pre>
 * ACTION_SERVICE_PID          EXTRA_PID       int
 * ACTION_CLIENT_ID            EXTRA_CLIENT_ID String
 * ACTION_MESSAGE_DATA         EXTRA_MESSAGE   GTTransmitMessage
 * ACTION_ONLINE_STATE         EXTRA_ONLINE    boolean
 * ACTION_COMMAND_RESULT       EXTRA_MESSAGE   GTCmdMessage (FeedbackCmdMessage, SetTagCmdMessage)
 * ACTION_NOTIFICATION_ARRIVED EXTRA_MESSAGE   GTNotificationMessage
 * ACTION_NOTIFICATION_CLICKED EXTRA_MESSAGE   GTNotificationMessage
 * </pre>
 */
public abstract class GTIntentService extends Service {

    public static final String ACTION_SERVICE_PID = "com.igexin.sdk.action.SERVICE_PID";
    public static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";
    public static final String ACTION_MESSAGE_DATA = "com.igexin.sdk.action.MESSAGE_DATA";
    public static final String ACTION_ONLINE_STATE = "com.igexin.sdk.action.ONLINE_STATE";
    public static final String ACTION_COMMAND_RESULT = "com.igexin.sdk.action.COMMAND_RESULT";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.igexin.sdk.action.NOTIFICATION_ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.igexin.sdk.action.NOTIFICATION_CLICKED";

    public static final String EXTRA_PID = "pid";
    public static final String EXTRA_CLIENT_ID = "clientid";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_ONLINE = "online";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Runs on the main thread: hands the delivered event to its callback.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Unlike the SDK, which calls these callbacks on a worker thread, this stub calls them on
        // the main thread.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_SERVICE_PID.equals(action)) {
            onReceiveServicePid(this, intent.getIntExtra(EXTRA_PID, 0));
        } else if (ACTION_CLIENT_ID.equals(action)) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
        } else if (ACTION_MESSAGE_DATA.equals(action)) {
            onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
        } else if (ACTION_ONLINE_STATE.equals(action)) {
            onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
        } else if (ACTION_COMMAND_RESULT.equals(action)) {
            onReceiveCommandResult(this, (GTCmdMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
        } else if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
            onNotificationMessageArrived(this, (GTNotificationMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
        } else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
            onNotificationMessageClicked(this, (GTNotificationMessage) intent.getSerializableExtra(EXTRA_MESSAGE));
        }
        return START_NOT_STICKY;
    }
}
