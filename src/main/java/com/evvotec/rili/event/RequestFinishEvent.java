package com.evvotec.rili.event;

/**
 * 数据请求完成
 */
public class RequestFinishEvent {
}
