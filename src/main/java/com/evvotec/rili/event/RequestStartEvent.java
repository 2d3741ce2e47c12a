package com.evvotec.rili.event;

/**
 * 开始请求数据
 */
public class RequestStartEvent {
}
