/*
 * Application singleton. On start it sets LitePal's log level and stores itself in instance, then
 * sets up NoHttp and, if the user's stored switch allows, the push SDK. A lifecycle callback keeps
 * track of the activity that is currently in the foreground.
 */
package com.evvotec.rili.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evvotec.rili.service.PushInitializeService;
import com.evvotec.rili.service.PushIntentService;
import com.evvotec.rili.util.UserUtil;
import com.igexin.sdk.PushManager;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;

import org.litepal.LitePalApplication;
import org.litepal.util.LogUtil;

public class MyApplication extends LitePalApplication {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static MyApplication instance;

    /**
     * Holds the resumed activity and is null from its pause until the next resume, so callers must
     * handle null.
     */
    private Activity mCurrentActivity;

    public Activity getmCurrentActivity() {
        return mCurrentActivity;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.level = LogUtil.ERROR; // 设置日志级别 VERBOSE WARN 等等
        instance = this;
        initNet();
        initPushSdk();

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // The old activity pauses before the new one resumes, so switching screens ends
                // with the new activity stored.
                mCurrentActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void initNet() {
        // Every request gets 30-second connect and read timeouts, up to 3 retries and these two
        // headers.
        InitializationConfig config = InitializationConfig
                .newBuilder(this)
                .connectionTimeout(30 * 1000)
                .readTimeout(30 * 1000)
                .addHeader("debug", "false")
                .addHeader("appKey", "YOUR_APP_KEY")
                .retry(3)
                .build();

        NoHttp.initialize(config);
        Logger.setDebug(false);
    }

    private void initPushSdk() {
        // The push SDK is set up only when the stored push switch is on at application start.
        boolean pushMsgSwitchStatus = UserUtil.getPushMsgSwitchStatus(this);
        if (pushMsgSwitchStatus) {
            //个推sdk注册
            PushManager.getInstance().initialize(this.getApplicationContext(), PushInitializeService.class);
            PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), PushIntentService.class);
        }
    }
}
