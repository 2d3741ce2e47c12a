/*
 * Base for fragments built from a layout id the subclass supplies: onCreateView inflates it
 * without attaching it to the container and runs the two subclass hooks before returning the root.
 * findViewById searches only that root, so it works only after inflation, and toast shows a short
 * centred message.
 */
package com.evvotec.rili.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import xyz.bboylin.universialtoast.UniversalToast;

public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the hosting activity, not the passed context; toast later takes its application
        // context.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView looks the views up, then initDate fills them.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        initDate();
        return mRootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initDate();

    protected View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    protected void toast(String s) {
        UniversalToast.makeText(mContext.getApplicationContext(), s, Toast.LENGTH_SHORT)
                .setGravity(Gravity.CENTER, 0, 0).show();
    }
}
