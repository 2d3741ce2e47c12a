/*
 * Helpers that set the title-bar text, back icon and click handlers through fixed view ids. Each
 * helper does nothing if the current layout lacks that view, so it only has an effect once the
 * layout is set, from initView onward.
 */
package com.evvotec.rili.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotec.rili.R;

public abstract class BaseTitleActivity extends BaseActivity{

    public void setNormalTitle(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setNormalTitleRight(String title) {
        TextView rightTitle = (TextView) findViewById(R.id.tv_title_right);
        if (rightTitle != null) {
            rightTitle.setText(title);
        }
    }

    public void setTitleLeftRes(int res) {
        ImageView imageView = (ImageView) findViewById(R.id.iv_back);
        if (imageView != null) {
            imageView.setImageResource(res);
        }
    }

    /**
     * A null listener makes the back icon finish the activity instead.
     */
    public void setTileBackListener(View.OnClickListener onClickListener) {
        ImageView imageView = (ImageView) findViewById(R.id.iv_back);
        if (imageView != null) {
            if (onClickListener != null) {
                imageView.setOnClickListener(onClickListener);
            } else {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }

        }
    }

    /**
     * Passing null removes any click handling from the right title.
     */
    public void setNormalTitleRightClick(View.OnClickListener onClickListener) {
        TextView rightTitle = (TextView) findViewById(R.id.tv_title_right);
        if (rightTitle != null) {
            rightTitle.setOnClickListener(onClickListener);
        }
    }

}
