/*
 * Receives WeChat SDK callbacks: whenever the activity gets an intent, it hands it to the SDK,
 * which calls back onReq or onResp. Only login authorisation responses are forwarded, as an
 * EventBus event with the error code and auth code. Any response then finishes the activity.
 */
package com.evvotec.rili.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvotec.rili.event.WechatLoginEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调页：把授权结果以 WechatLoginEvent 发给登录页后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same app id LoginActivity registers.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the delivery being handled when the existing
        // instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The type check makes the cast to SendAuth.Resp valid; other response types are dropped
        // but still finish the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            EventBus.getDefault().post(new WechatLoginEvent(resp.errCode, ((SendAuth.Resp) resp).code));
        }
        finish();
    }
}
