package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.igexin.sdk.message.FeedbackCmdMessage;

import java.io.Serializable;
import java.util.UUID;

/**
 * Stand-in for the push SDK's entry point. The device's push state (client id, registered
 * callback service, bound alias) is kept in the preferences file "getui_stub"; events reach the
 * registered GTIntentService as Intents (see GTIntentService for the actions and extras).
 */
public class PushManager {

    private static final String PREFS = "getui_stub";
    private static final String KEY_CLIENT_ID = "clientid";
    private static final String KEY_SERVICE = "intent_service";
    private static final String KEY_ALIAS = "alias";

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Starts the app's push service and gives the device a client id on first use; the id
     * reaches the app once its callback service is registered.
     */
    public synchronized void initialize(Context context, Class serviceClass) {
        context.startService(new Intent(context, serviceClass));
        if (TextUtils.isEmpty(getClientid(context))) {
            String clientId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString(KEY_CLIENT_ID, clientId).commit();
        }
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        prefs(context).edit().putString(KEY_SERVICE, serviceClass.getName()).commit();
        String clientId = getClientid(context);
        if (!TextUtils.isEmpty(clientId)) {
            deliver(context, GTIntentService.ACTION_CLIENT_ID, GTIntentService.EXTRA_CLIENT_ID, clientId);
        }
    }

    /**
     * Null until initialize has run.
     */
    public String getClientid(Context context) {
        return prefs(context).getString(KEY_CLIENT_ID, null);
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        if (TextUtils.isEmpty(getClientid(context)) || TextUtils.isEmpty(alias)) {
            return false;
        }
        prefs(context).edit().putString(KEY_ALIAS, alias).commit();
        return true;
    }

    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (TextUtils.isEmpty(getClientid(context))) {
            return false;
        }
        if (alias != null && alias.equals(getAlias(context))) {
            prefs(context).edit().remove(KEY_ALIAS).commit();
        }
        return true;
    }

    /**
     * The alias bound to this device, null when none.
     */
    public String getAlias(Context context) {
        return prefs(context).getString(KEY_ALIAS, null);
    }

    /**
     * Reports a message receipt; the result comes back as a FeedbackCmdMessage (action 10006).
     */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        String clientId = getClientid(context);
        if (TextUtils.isEmpty(clientId)) {
            return false;
        }
        FeedbackCmdMessage result = new FeedbackCmdMessage(context.getPackageName(), clientId, taskid,
                String.valueOf(actionid), "0", System.currentTimeMillis());
        deliver(context, GTIntentService.ACTION_COMMAND_RESULT, GTIntentService.EXTRA_MESSAGE, result);
        return true;
    }

    // Starts the registered callback service with one event.
    private void deliver(Context context, String action, String extra, Serializable value) {
        String service = prefs(context).getString(KEY_SERVICE, null);
        if (service == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setClassName(context, service);
        intent.putExtra(extra, value);
        context.startService(intent);
    }
}
