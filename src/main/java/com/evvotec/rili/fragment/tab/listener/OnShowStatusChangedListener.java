/*
 * A single callback: showed is true when the page appears and false when it is hidden.
 */
package com.evvotec.rili.fragment.tab.listener;

/**
 * 页面显示或隐藏
 */
public interface OnShowStatusChangedListener {
    void onShowStatusChanged(boolean showed);
}
