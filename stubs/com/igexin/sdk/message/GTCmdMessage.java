package com.igexin.sdk.message;

import java.io.Serializable;

/**
 * Stand-in for the push SDK's command result: which command (action) for which app and client.
 */
public class GTCmdMessage implements Serializable {

    private final int action;
    private final String appid;
    private final String clientId;

    public GTCmdMessage(int action, String appid, String clientId) {
        this.action = action;
        this.appid = appid;
        this.clientId = clientId;
    }

    public int getAction() {
        return action;
    }

    public String getAppid() {
        return appid;
    }

    public String getClientId() {
        return clientId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{action=" + action + ", appid=" + appid + ", clientId=" + clientId + "}";
    }
}
