package com.evvotec.rili.event;

/**
 * 退出登陆
 */
public class LogoutEvent {
}
