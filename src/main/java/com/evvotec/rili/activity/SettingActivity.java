/*
 * Settings screen with four jobs: it shows the cache size and can clear the cache, it has a switch
 * that turns push messages on or off, and it has rows for feedback and logout. getLayoutId,
 * initView and initData override the base title activity. The bound fields are null until
 * ButterKnife.bind runs in initView, so initData and onViewClicked, which both write tvCacheSize,
 * need initView to have run first. The switch state is stored through UserUtil and is mirrored in
 * the push SDK's alias registration for the current user's object id.
 */
package com.evvotec.rili.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotec.rili.R;
import com.evvotec.rili.base.BaseTitleActivity;
import com.evvotec.rili.event.LogoutEvent;
import com.evvotec.rili.service.PushInitializeService;
import com.evvotec.rili.service.PushIntentService;
import com.evvotec.rili.util.DataCleanManager;
import com.evvotec.rili.util.UserUtil;
import com.igexin.sdk.PushManager;
import com.kyleduo.switchbutton.SwitchButton;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseTitleActivity {
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_title_right)
    TextView tvTitleRight;
    @Bind(R.id.ll_clear_cache)
    LinearLayout llClearCache;
    @Bind(R.id.sw_msg_push_switch)
    SwitchButton swMsgPushSwitch;
    @Bind(R.id.ll_about)
    LinearLayout llAbout;
    @Bind(R.id.ll_feedback)
    LinearLayout llFeedback;
    @Bind(R.id.tv_logout)
    TextView tvLogout;
    @Bind(R.id.tv_cache_size)
    TextView tvCacheSize;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {
        try {
            // Measures the app's internal cache directory. If measuring fails, the label keeps its
            // layout text and only a stack trace is printed.
            String size = DataCleanManager.getCacheSize(getCacheDir().getAbsoluteFile());
            tvCacheSize.setText(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        setNormalTitle("设置");
        setTileBackListener(null);
        // The saved state is applied before the listener is attached. This way, restoring the
        // value does not run the push registration logic below.
        swMsgPushSwitch.setChecked(UserUtil.getPushMsgSwitchStatus(mContext));
        swMsgPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is stored first, so it is saved even if the push calls below
                // fail.
                UserUtil.putPushMsgSwitchStatus(mContext, isChecked);
                if (isChecked) {
                    //接受个推推送
                    if (TextUtils.isEmpty(PushManager.getInstance().getClientid(mContext))) {
                        PushManager.getInstance().initialize(mContext.getApplicationContext(), PushInitializeService.class);
                        PushManager.getInstance().registerPushIntentService(mContext.getApplicationContext(), PushIntentService.class);
                    } else {
                        PushManager.getInstance().bindAlias(mContext, UserUtil.getObjectId(mContext));
                    }
                } else {
                    // Turning the switch off only unbinds the current user's alias. The SDK itself
                    // stays initialized.
                    PushManager.getInstance().unBindAlias(mContext, UserUtil.getObjectId(mContext), false);
                }
            }
        });
    }


    @OnClick({R.id.ll_clear_cache, R.id.ll_about, R.id.ll_feedback, R.id.tv_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_clear_cache:
                // After clearing, the size is measured again rather than set to zero, so the label
                // shows whatever the cache still holds.
                DataCleanManager.cleanInternalCache(mContext);
                toast("清理干净了");
                try {
                    String size = DataCleanManager.getCacheSize(getCacheDir().getAbsoluteFile());
                    tvCacheSize.setText(size);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(mContext, FeedbackActivity.class));
                break;
            case R.id.tv_logout:
                // Logout overwrites the stored object id, opens the login screen, posts
                // LogoutEvent to its subscribers and then finishes this screen.
                UserUtil.saveObjectId(mContext, "");
                startActivity(new Intent(mContext, LoginActivity.class));
                EventBus.getDefault().post(new LogoutEvent());
                finish();
                break;
        }
    }
}
