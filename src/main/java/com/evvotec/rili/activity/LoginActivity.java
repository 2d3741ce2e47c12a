/*
 * Login screen that signs a user in either with a phone number plus SMS code or through WeChat
 * authorization, then opens NewMainActivity. The SMS path goes getCode, which starts a 60-second
 * countdown on mHanlder and asks the server for a code, then login. The WeChat path goes from the
 * click to onWechetLoginEvent, getAccessToken, getWxUserInfo and wechatLogin. Both paths save the
 * nickname and objectId, set up push, request runtime permissions, and only then switch screens.
 * The sendCode and time fields are shared by the click handler, the countdown handler, getCode and
 * onStop.
 */
package com.evvotec.rili.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evvotec.rili.R;
import com.evvotec.rili.base.BaseActivity;
import com.evvotec.rili.event.WechatLoginEvent;
import com.evvotec.rili.model.CategoryBean;
import com.evvotec.rili.model.LoginResponse;
import com.evvotec.rili.model.Result;
import com.evvotec.rili.model.SendSMSResponse;
import com.evvotec.rili.model.wechat.WechatAccessTokenBean;
import com.evvotec.rili.model.wechat.WechatUserInfoBean;
import com.evvotec.rili.net.HttpListener;
import com.evvotec.rili.net.HttpRequestUtil;
import com.evvotec.rili.service.PushInitializeService;
import com.evvotec.rili.service.PushIntentService;
import com.evvotec.rili.util.UserUtil;
import com.igexin.sdk.PushManager;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.util.LogUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtCode;
    private EditText mEtPhone;
    private TextView mTvGetCode;
    /**
     * True while a countdown is running; onClick ignores get-code taps while it is set, and it is
     * cleared by message 998 or onStop.
     */
    private boolean sendCode;
    /**
     * Seconds left in the countdown, set to 60 by getCode and lowered by one on each 999 message.
     */
    private int time;

    // 999: refresh the countdown text, 998: countdown finished
    @SuppressLint("HandlerLeak")
    private Handler mHanlder = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // With time = 60, the label shows 60, 59 … 1 one second apart. After showing 1, time
            // drops to 0 and message 998 arrives a second later, so the label resets about 60
            // seconds after the first tick.
            switch (msg.what) {
                case 999:
                    mTvGetCode.setText("还剩" + time + "秒");
                    time--;
                    if (time == 0) {
                        sendEmptyMessageDelayed(998, 1000);
                    } else {
                        sendEmptyMessageDelayed(999, 1000);
                    }
                    break;
                case 998:
                    sendCode = false;
                    mTvGetCode.setText("获取验证码");
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping every queued message stops the self-reposting countdown while the screen is
        // hidden. The flag and label are reset so a returning user can request a new code at once.
        mHanlder.removeCallbacksAndMessages(null);
        sendCode = false;
        mTvGetCode.setText("获取验证码");
    }

    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object must be created and registered with the app id before onClick calls
        // isWXAppInstalled or sendReq on it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        //注册事件
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        //反注册
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN thread mode lets the handler toast and start requests directly. A null event is
     * ignored, and only ERR_OK continues the login, passing the authorization code on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechetLoginEvent(WechatLoginEvent event) {
        if (event != null) {
            switch (event.getErrCode()) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    toast("授权失败");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    String code = event.getCode();
                    getAccessToken(code);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    toast("取消登录");
                    break;
                default:
                    toast("登录失败");
                    break;
            }
        }
    }

    @Override
    protected void initData() {
        // Seeds four default categories with hex colours, stored as one JSON array string, only
        // when nothing is saved yet; an existing non-empty value is left as is.
        String category = UserUtil.getCategory(mContext);
        if (TextUtils.isEmpty(category)) {
            List<CategoryBean> list = new ArrayList<>();
            list.add(new CategoryBean("工作", "#B7C788"));
            list.add(new CategoryBean("私人", "#1C3E30"));
            list.add(new CategoryBean("商务", "#E2723D"));
            list.add(new CategoryBean("家庭", "#FBD624"));
            UserUtil.saveCategory(mContext, JSON.toJSONString(list));
        }
    }

    @Override
    protected void initView() {
        mTvGetCode = (TextView) findViewById(R.id.tv_get_code);
        mEtCode = (EditText) findViewById(R.id.et_phone_code);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mTvGetCode.setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.iv_wechat_login).setOnClickListener(this);
        // formats the phone number as xxx-xxxx-xxxx while typing
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the text, keeping a dash only at input positions 3 and 8 and inserting
                // one there when a digit sits in that spot. Example: typing the fourth digit of
                // "1381" gives "138-1". Here start = 3 and before = 0, so index becomes 4.
                // builder.charAt(3) is '-', so index becomes 5 and the cursor lands at the end.
                if (s != null && s.length() != 0) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        // At positions 3 and 8 any character is kept, including a dash; a dash
                        // anywhere else is dropped.
                        if (i == 3 || i == 8 || s.charAt(i) != '-') {
                            builder.append(s.charAt(i));
                            // When the builder reaches 4 or 9 characters and the last one is not a
                            // dash, a dash goes in front of it, so the dashes stay at indexes 3
                            // and 8.
                            if (builder.length() == 4 || builder.length() == 9) {
                                if (builder.charAt(builder.length() - 1) != '-') {
                                    builder.insert(builder.length() - 1, '-');
                                }
                            }
                        }
                    }
                    // Rewriting only when the text changes also ends the recursion: setText fires
                    // this watcher again, but "138-1" formats to itself, so no second setText
                    // happens.
                    if (!builder.toString().equals(s.toString())) {
                        // The cursor goes just after the edited character. If that spot now holds
                        // a dash, the cursor moves forward past it on insertion (before == 0) or
                        // back on deletion. A one-character deletion without a dash moves it back
                        // by one.
                        int index = start + 1;
                        if (builder.charAt(start) == '-') {
                            if (before == 0) {
                                index++;
                            } else {
                                index--;
                            }
                        } else if (before == 1) {
                            index--;
                        }
                        mEtPhone.setText(builder.toString());
                        mEtPhone.setSelection(index);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_wechat_login:
                // The snsapi_userinfo scope is what lets getWxUserInfo read the profile later; the
                // authorization result comes back through onWechetLoginEvent, not through this
                // call.
                if (api.isWXAppInstalled()) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "none";
                    api.sendReq(req);
                } else {
                    toast("您还没有安装微信，请先安装微信后再登录");
                }
                break;
            case R.id.tv_get_code:
                // Taps during a running countdown do nothing, so at most one SMS request is in
                // flight per countdown.
                if (!sendCode) {
                    getCode();
                }
                break;
            case R.id.tv_login:
                login();
                break;
        }
    }

    private void getCode() {
        String phone = mEtPhone.getText().toString();
        // formatNumber followed by stripSeparators removes the watcher's dashes, so
        // "138-1234-5678" is sent as "13812345678".
        phone = PhoneNumberUtils.stripSeparators(PhoneNumberUtils.formatNumber(phone));
        if (TextUtils.isEmpty(phone)) {
            toast("手机号不能为空");
        } else {
            // The countdown starts before the server answers, so the button locks at once. If the
            // server returns a result that is not a success, only a toast appears and the
            // countdown keeps running.
            sendCode = true;
            time = 60;
            mHanlder.sendEmptyMessage(999);
            HttpRequestUtil.sendSMS(phone, new HttpListener<SendSMSResponse>() {
                @Override
                public void onSucceed(int what, Result<SendSMSResponse> result) {
                    if (!result.isSucceed()) {
                        toast(result.message);
                    }

                }

                @Override
                public void onFailed(int what) {
                    toast("获取验证码失败");
                    // Removing the pending 999 before posting 998 stops the tick from re-arming
                    // after the reset.
                    mHanlder.removeMessages(999);
                    mHanlder.sendEmptyMessage(998);
                }
            });
        }


    }

    private void login() {
        String phone = mEtPhone.getText().toString();
        phone = PhoneNumberUtils.stripSeparators(PhoneNumberUtils.formatNumber(phone));
        if (TextUtils.isEmpty(phone)) {
            toast("手机号不能为空");
        } else {
            String code = mEtCode.getText().toString();
            if (TextUtils.isEmpty(code)) {
                toast("验证码不能为空");
            } else {
                // This runs only once both the stripped phone number and the code are non-empty;
                // empty input only shows a toast.
                HttpRequestUtil.login(phone, code, new HttpListener<LoginResponse>() {
                    @Override
                    public void onSucceed(int what, Result<LoginResponse> result) {
                        //保存nickname和objectid
                        if (result.isSucceed()) {
                            // The objectId is saved first because it is the alias bound to push
                            // just below.
                            UserUtil.saveNickname(mContext, result.data.getNickname());
                            UserUtil.saveObjectId(mContext, result.data.getObjectId());
                            //绑定别名
                            if (UserUtil.getPushMsgSwitchStatus(mContext)) {
                                if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(mContext))){
                                    PushManager.getInstance().bindAlias(mContext, result.data.getObjectId());
                                    LogUtil.d(getClass().getSimpleName(), "绑定别名 -> Alias = " + result.data.getObjectId());
                                }else {
                                    PushManager.getInstance().initialize(mContext.getApplicationContext(), PushInitializeService.class);
                                    PushManager.getInstance().registerPushIntentService(mContext.getApplicationContext(), PushIntentService.class);
                                }
                            }
                            // The main screen opens, and this one finishes, only when every listed
                            // permission is granted. On denial the toast lists the denied
                            // permissions and the user stays here.
                            Acp.getInstance(mContext).request(new AcpOptions.Builder()
                                            .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.READ_CALENDAR,
                                                    Manifest.permission.WRITE_CALENDAR, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                                                    Manifest.permission.SEND_SMS)
                                            .build(),
                                    new AcpListener() {
                                        @Override
                                        public void onGranted() {
                                            startActivity(new Intent(mContext, NewMainActivity.class));
                                            finish();
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions) {
                                            toast(permissions.toString() + "权限被拒绝");
                                        }
                                    });


                        } else {
                            toast(result.message);
                        }
                    }

                    @Override
                    public void onFailed(int what) {
                        // Transport failure; a server-side refusal is handled by the
                        // result.message toast above.
                        toast("登录失败");

                    }
                });
            }

        }
    }

    /**
     * Sends the WeChat openid and profile fields, with sex turned into a string, to the server. A
     * successful result is then handled the same way as the phone login: saving, push setup,
     * permissions and switching screens. A null profile does nothing.
     */
    private void wechatLogin(WechatUserInfoBean wxInfo) {
        if (wxInfo != null) {
            HttpRequestUtil.wechatLogin(wxInfo.getOpenid(), wxInfo.getNickname(), wxInfo.getLanguage(),
                    String.valueOf(wxInfo.getSex()), wxInfo.getProvince(), wxInfo.getCity(), new HttpListener<LoginResponse>() {
                @Override
                public void onSucceed(int what, Result<LoginResponse> result) {
                    //保存nickname和objectid
                    if (result.isSucceed()) {
                        UserUtil.saveNickname(mContext, result.data.getNickname());
                        UserUtil.saveObjectId(mContext, result.data.getObjectId());
                        //绑定别名
                        if (UserUtil.getPushMsgSwitchStatus(mContext)) {
                            if (!TextUtils.isEmpty(PushManager.getInstance().getClientid(mContext))) {
                                PushManager.getInstance().bindAlias(mContext, result.data.getObjectId());
                                LogUtil.d(getClass().getSimpleName(), "绑定别名 -> Alias = " + result.data.getObjectId());
                            } else {
                                PushManager.getInstance().initialize(mContext.getApplicationContext(), PushInitializeService.class);
                                PushManager.getInstance().registerPushIntentService(mContext.getApplicationContext(), PushIntentService.class);
                            }
                        }
                        Acp.getInstance(mContext).request(new AcpOptions.Builder()
                                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.READ_CALENDAR,
                                                Manifest.permission.WRITE_CALENDAR, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                                                Manifest.permission.SEND_SMS)
                                        .build(),
                                new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        startActivity(new Intent(mContext, NewMainActivity.class));
                                        finish();
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                        toast(permissions.toString() + "权限被拒绝");
                                    }
                                });
                    } else {
                        toast(result.message);
                    }
                }

                @Override
                public void onFailed(int what) {
                    toast("登录失败");

                }
            });
        }
    }

    private void getAccessToken(String code) {
        // Exchanges the one-time authorization code from onWechetLoginEvent for an access token
        // and openid. The code is appended to the query string without encoding.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID" +
                "&secret=YOUR_WECHAT_APP_SECRET" +
                "&code=" + code +
                "&grant_type=authorization_code";
        HttpRequestUtil.wechatGetAccessToken(url, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Result<String> result) {
                // 获取token和openID
                String data = result.data;
                WechatAccessTokenBean tokenBean = JSON.parseObject(data, WechatAccessTokenBean.class);
                // WeChat answers a refused code with errcode and errmsg only, so without a token
                if (tokenBean == null || TextUtils.isEmpty(tokenBean.getAccess_token())) {
                    toast("登录失败");
                    return;
                }
                // The token and openid from this response together identify the user for the
                // profile request.
                getWxUserInfo(tokenBean.getAccess_token(), tokenBean.getOpenid());
            }

            @Override
            public void onFailed(int what) {
                toast("登录失败");

            }
        });
    }

    private void getWxUserInfo(String access_token, String openid) {
        // Both values come from the token response, and the reply is raw JSON that is parsed into
        // WechatUserInfoBean.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        // 获取用户信息
        HttpRequestUtil.wechatGetUserInfo(url, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Result<String> result) {
                String data = result.data;
                WechatUserInfoBean infoBean = JSON.parseObject(data, WechatUserInfoBean.class);
                // A reply without an openid is treated as failure, since openid is the first value
                // wechatLogin sends to the server.
                if (infoBean == null || TextUtils.isEmpty(infoBean.getOpenid())) {
                    toast("登录失败");
                    return;
                }
                wechatLogin(infoBean);
            }

            @Override
            public void onFailed(int what) {
                toast("登录失败");

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
