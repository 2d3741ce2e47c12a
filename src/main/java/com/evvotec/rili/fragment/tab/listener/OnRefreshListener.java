/*
 * A callback with no arguments; the implementer decides what reloading its page means.
 */
package com.evvotec.rili.fragment.tab.listener;

/**
 * 刷新当前页（双击底部标签）
 */
public interface OnRefreshListener {
    void onRefresh();
}
