/*
 * A ListView subclass that adds no behaviour: each of its three constructors passes its arguments
 * straight to ListView, so the class can be inflated from layout XML.
 */
package com.evvotec.rili.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 月视图下方的日程列表，由 DragLayout 拖动展开
 */
public class MyListView extends ListView {
    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
