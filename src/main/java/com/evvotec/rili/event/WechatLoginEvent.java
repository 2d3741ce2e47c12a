/*
 * Immutable: errCode and code are fixed in the constructor, and the getters are the only way to
 * read them back.
 */
package com.evvotec.rili.event;

/**
 * 微信授权结果：errCode 为 BaseResp.ErrCode，成功时 code 用来换取 access_token
 */
public class WechatLoginEvent {
    private int errCode;
    private String code;

    public WechatLoginEvent(int errCode, String code) {
        this.errCode = errCode;
        this.code = code;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getCode() {
        return code;
    }
}
