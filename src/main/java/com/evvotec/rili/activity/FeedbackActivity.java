/*
 * Sends free-text feedback. The title-bar button checks that the text is not empty and then posts
 * it with the user's object id through HttpRequestUtil. The screen closes only when the server
 * reports success. A failed result or a failed request shows a toast and leaves the text in place,
 * so the user can retry.
 */
package com.evvotec.rili.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotec.rili.R;
import com.evvotec.rili.base.BaseTitleActivity;
import com.evvotec.rili.model.Result;
import com.evvotec.rili.net.HttpListener;
import com.evvotec.rili.net.HttpRequestUtil;
import com.evvotec.rili.util.UserUtil;

public class FeedbackActivity extends BaseTitleActivity {

    @Bind(R.id.et_feedback)
    EditText etFeedback;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Must run before the click handler reads etFeedback, which stays null until bound.
        ButterKnife.bind(this);
        setNormalTitle("意见反馈");
        setNormalTitleRight("提交");
        setNormalTitleRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedback = etFeedback.getText().toString();
                // Empty input is rejected locally, and no request is sent.
                if (TextUtils.isEmpty(feedback)) {
                    toast("请先输入反馈内容");
                } else {
                    HttpRequestUtil.sendFeedback(UserUtil.getObjectId(mContext), feedback, new HttpListener() {
                        @Override
                        public void onSucceed(int what, Result result) {
                            // A response can arrive and still report failure, so success is
                            // checked on the Result as well.
                            if (result.isSucceed()) {
                                toast("反馈成功");
                                finish();
                            } else {
                                toast("反馈失败");
                            }

                        }

                        @Override
                        public void onFailed(int what) {
                            toast("反馈失败");
                        }
                    });
                }

            }
        });
        setTitleLeftRes(R.mipmap.icon_back);
        setTileBackListener(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }
}
