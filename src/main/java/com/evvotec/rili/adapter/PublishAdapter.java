/*
 * Serves a pager its pages from a list the caller builds: each position maps to the fragment at
 * that index, and the count is the list's size.
 */
package com.evvotec.rili.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 发布页的两个页面，getItem 返回列表里的同一个实例
 */
public class PublishAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments;

    public PublishAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
