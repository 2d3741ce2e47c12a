/*
 * Spinner progress dialog with no title that stays open on outside taps and shows a fixed
 * "requesting" message.
 */
package com.evvotec.rili.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

public class WaitDialog extends ProgressDialog {
    public WaitDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        setCanceledOnTouchOutside(false); // 点击外层不取消
        setProgressStyle(ProgressDialog.STYLE_SPINNER); // 风格，圈状风格
        setMessage("请求中……");
    }

}
