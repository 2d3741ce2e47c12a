package com.evvotec.rili.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xyz.bboylin.universialtoast.UniversalToast;

/**
 * Fragment shown and hidden with FragmentTransaction: views and adapters are made with the view,
 * data is loaded once per view, the first time the fragment is visible.
 */
public abstract class LazyFragment extends Fragment {
    protected Context mContext;
    protected View mRootView;
    private boolean mLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        mLoaded = false;
        initView();
        initAdapter();
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isHidden()) {
            loadOnce();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadOnce();
        }
    }

    private void loadOnce() {
        if (!mLoaded && mRootView != null) {
            mLoaded = true;
            initDate();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initAdapter();

    protected abstract void initDate();

    protected abstract void setDefaultFragmentTitle(String title);

    protected View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    protected void toast(String s) {
        UniversalToast.makeText(mContext.getApplicationContext(), s, 0)
                .setGravity(Gravity.CENTER, 0, 0).show();
    }
}
