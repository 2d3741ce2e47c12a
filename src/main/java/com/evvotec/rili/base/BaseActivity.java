/*
 * Base screen with a fixed setup order in onCreate. It locks the screen to portrait and sets
 * mContext, then calls initVar and sets the layout from getLayoutId. After that it calls initView
 * and then initData, so views exist before subclasses look them up or fill them.
 */
package com.evvotec.rili.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Toast;

import xyz.bboylin.universialtoast.UniversalToast;

public abstract class BaseActivity extends AppCompatActivity{
    protected Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        super.onCreate(savedInstanceState);
        mContext = this;

        // initVar runs before setContentView, so it must not look up views.
        initVar();

        int layoutId = getLayoutId();
        setContentView(layoutId);

        initView();
        initData();
    }

    protected void initVar(){

    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Uses the application context and centers the toast on screen.
     */
    protected void toast(String s) {
        UniversalToast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT)
                .setGravity(Gravity.CENTER,0,0).show();
    }

}
