/*
 * Tests the WeChat login path under Robolectric. wechatAnswers packs a SendAuth response as the
 * WeChat app would, sends it through the OpenSDK's MMessageActV2, and builds WXEntryActivity from
 * the intent that call starts. LoginActivity, already set up, is then checked for the outcome. A
 * code issued by the harness server must log in, store the nickname and object id, set the push
 * alias and open NewMainActivity. Tapping the WeChat button, a cancel and an unknown code must
 * each only toast.
 */
package com.evvotec.rili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.evvotec.rili.activity.LoginActivity;
import com.evvotec.rili.activity.NewMainActivity;
import com.evvotec.rili.util.UserUtil;
import com.evvotec.rili.wxapi.WXEntryActivity;
import com.igexin.sdk.PushManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 3: logging in with WeChat, its answer arriving through WXEntryActivity. */
public class WechatLoginTest extends Harness {

    /** What WeChat does after the user answered: it opens the app's WXEntryActivity. */
    private void wechatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle b = new Bundle();
        // toBundle writes errCode and code under the SDK's own keys, which WXEntryActivity reads
        // back from the intent.
        resp.toBundle(b);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = b;
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        MMessageActV2.send(app, args);
        // MMessageActV2.send only starts an activity. Robolectric records it instead of launching
        // it, so the recorded intent is taken here and used to build WXEntryActivity by hand.
        Intent sent = shadowOf(app).getNextStartedActivity();
        sent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, sent).create().get();
        // The entry activity must close as soon as it has handed the response on, whatever the
        // errCode.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void authorizedCodeLogsInWithWechatProfileAndOpensHome() throws Exception {
        grantAll();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        wechatAnswers(BaseResp.ErrCode.ERR_OK, server.issueWechatCode("openid-wx-1", "微信小明"));
        // LoginActivity finishing marks the end of the whole exchange, so the stored user data is
        // read only after it.
        waitFor(login::isFinishing);
        assertEquals("微信小明", UserUtil.getNickname(app));
        String objectId = UserUtil.getObjectId(app);
        assertFalse(objectId.isEmpty());
        // The push alias must be exactly the stored object id, not just any non-empty value.
        assertEquals(objectId, PushManager.getInstance().getAlias(app));
        assertNotNull(next(NewMainActivity.class));
    }

    @Test
    public void withoutWechatOrCancelledItToasts() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // grantAll is not called in this test, and tapping the WeChat button here must only toast.
        click(login.findViewById(R.id.iv_wechat_login));
        waitForToast("您还没有安装微信，请先安装微信后再登录");

        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        waitForToast("取消登录");
        // a code WeChat never issued: its token endpoint answers with an error and no token
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "unknown-code");
        waitForToast("登录失败");
        // On a failed code the login screen stays open, and the stored object id stays the empty
        // string rather than null.
        assertFalse(login.isFinishing());
        assertEquals("", UserUtil.getObjectId(app));
    }
}
