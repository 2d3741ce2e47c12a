package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for LitePal's Application base class: keeps the application context.
 */
public class LitePalApplication extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }
}
