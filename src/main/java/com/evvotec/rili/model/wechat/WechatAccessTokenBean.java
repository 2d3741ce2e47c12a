package com.evvotec.rili.model.wechat;

/**
 * WeChat's oauth2/access_token answer, fields named as its JSON names them.
 */
public class WechatAccessTokenBean {

    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
