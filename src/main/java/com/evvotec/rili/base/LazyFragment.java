package com.evvotec.rili.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment shown and hidden with FragmentTransaction: views and adapters are made with the view,
 * data is loaded once per view, the first time the fragment is visible.
 */
public abstract class LazyFragment extends BaseFragment {
    private boolean mLoaded;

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

    protected abstract void initAdapter();

    protected abstract void setDefaultFragmentTitle(String title);
}
