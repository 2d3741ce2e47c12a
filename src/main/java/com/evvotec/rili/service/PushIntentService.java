/*
 * Receives push SDK callbacks and turns each transparent message into a schedule or to-do
 * notification. A message's payload is acknowledged and logged on the callback thread, then posted
 * as a String to a main-looper Handler, which parses the JSON into a ScheduleBean and shows a
 * notification that opens ScheduleDetailsActivity over NewMainActivity. When a client id arrives,
 * the user id stored by UserUtil is bound as the push alias. Tag-setting and feedback command
 * results are only logged. mContext and mHandler are set in onCreate, so they are null until it
 * has run.
 */
package com.evvotec.rili.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.evvotec.rili.R;
import com.evvotec.rili.activity.NewMainActivity;
import com.evvotec.rili.activity.ScheduleDetailsActivity;
import com.evvotec.rili.model.ScheduleBean;
import com.evvotec.rili.util.SimpleDateFormatUtil;
import com.evvotec.rili.util.UserUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.wenming.library.NotifyUtil;

public class PushIntentService extends GTIntentService {
    /**
     * Holds the service itself, used for intents, preferences and alias binding.
     */
    private Context mContext;
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Every message to this Handler is handled on the main thread, whichever thread the SDK
        // callback ran on; the what value set by the sender is not checked.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // onReceiveMessageData is the only sender and always sets obj to the decoded
                // payload String.
                String message = (String)msg.obj;
                parsePayload(message);
            }
        };
    }

    //解析并展示通知
    private void parsePayload(String payload) {
        // A null or empty payload is ignored; malformed JSON is caught and printed, and a null
        // bean is skipped, so neither case shows a notification.
        if (!TextUtils.isEmpty(payload)){
            try{
                ScheduleBean bean = JSON.parseObject(payload,ScheduleBean.class);
                if (bean != null){
                    showNotify(bean);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The content title prefix comes from the type: type 0 gets the schedule prefix and any other
     * value gets the to-do prefix. Type 0 shows the start and end times joined by the "to" text;
     * other types show only the deadline label followed by the end time, both formatted as
     * yyyy-MM-dd HH:mm.
     */
    private void showNotify(ScheduleBean model){
        Intent resultIntent = new Intent(mContext,ScheduleDetailsActivity.class);
        // putExtra accepts the bean as an object only because ScheduleBean is Serializable or
        // Parcelable.
        resultIntent.putExtra("schedule",model);
        // NEW_TASK plus CLEAR_TASK starts the details screen in a fresh task, dropping whatever
        // that task held before.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Puts NewMainActivity on the back stack, so Back from the details screen returns into
        // the app.
        stackBuilder.addNextIntent(new Intent(mContext, NewMainActivity.class));
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras with this schedule.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
        0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotifyUtil notifyUtil = new NotifyUtil(mContext, 1);
        notifyUtil.notify_normal_singline(resultPendingIntent,
                R.mipmap.ic_launcher,getResources().getString(R.string.app_name) +
                 " : 您有新的提醒", (model.getType()==0?"日程提醒：":"待办提醒：")+model.getSchedulesTitle(), (model.getType() == 0?
                        SimpleDateFormatUtil.formatDate("yyyy-MM-dd HH:mm",model.getStartTime()) + "至" +
                                SimpleDateFormatUtil.formatDate("yyyy-MM-dd HH:mm",model.getEndTime())
                : "截止时间：" + SimpleDateFormatUtil.formatDate("yyyy-MM-dd HH:mm",model.getEndTime())), true, true, false);
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.d("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
        // getObjectId returns an empty string when no id was ever saved, so no alias is bound
        // until a user id is stored.
        String objectId = UserUtil.getObjectId(mContext);
        if (!TextUtils.isEmpty(objectId)){
            PushManager.getInstance().bindAlias(mContext,objectId);
            Log.d("GTIntentService","绑定别名 -> Alias = " + objectId);
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        // The feedback result is only logged; a failure does not stop the payload from being shown
        // below.
        Log.d("GTIntentService", "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        Log.d("GTIntentService", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = "
                + pkg + "\ncid = " + cid);

        // Feedback is sent before this check, so a message with a null payload is still
        // acknowledged.
        if (payload == null) {
            Log.d("GTIntentService", "receiver payload = null");
        } else {
            // Decodes with the platform default charset.
            String data = new String(payload);
            Log.d("GTIntentService", "receiver payload = " + data);
            // Parsing and the notification are deferred to the main-thread Handler rather than
            // done on this callback thread.
            Message message = mHandler.obtainMessage();
            message.what = 1001;
            message.obj = data;
            message.sendToTarget();
        }

        Log.d("GTIntentService", "----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d("GTIntentService", "onReceiveCommandResult -> " + cmdMessage);

        // Actions other than the two handled below are only logged.
        int action = cmdMessage.getAction();

        // 10009: 设置标签结果, 10006: 第三方回执结果
        if (action == 10009) {
            // The casts rely on the SDK delivering the matching message subtype for each action
            // value.
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if ((action == 10006)) {
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }


    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        Log.d("GTIntentService", "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
                + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        String text = "设置标签失败, 未知异常";
        // The code is parsed as an int; values with no case keep the default unknown-error text.
        switch (Integer.valueOf(code)) {
            case 0:
                text = "设置标签成功";
                break;
            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;
            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;
            case 20003:
                text = "设置标签失败, 标签重复";
                break;
            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;
            case 20005:
                text = "设置标签失败, 未知异常";
                break;
            case 20006:
                text = "设置标签失败, tag 为空";
                break;
            case 20008:
                text = "还未登陆成功";
                break;
            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;
            case 20010:
                text = "已存 tag 超过限制";
                break;
            default:
                break;
        }

        Log.d("GTIntentService", "settag result sn = " + sn + ", code = " + code + ", text = " + text);
    }
}
