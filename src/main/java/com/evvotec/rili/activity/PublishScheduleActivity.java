/*
 * Hosts a two-page ViewPager for creating or editing an entry: page 0 is PublishScheduleFragment
 * and page 1 is PublishWaitHandleFragment. The ScheduleBean from the "schedule" extra, or a new
 * one, is kept in a static field, and its type picks the starting page. Tab taps only move the
 * pager, and the page-change listener then updates currentPosition and restyles the tabs. The
 * title's right button passes the save to the fragment on screen, as an edit when the bean has an
 * objectId and as an add otherwise.
 */
package com.evvotec.rili.activity;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evvotec.rili.R;
import com.evvotec.rili.adapter.PublishAdapter;
import com.evvotec.rili.base.BaseTitleActivity;
import com.evvotec.rili.fragment.PublishScheduleFragment;
import com.evvotec.rili.fragment.PublishWaitHandleFragment;
import com.evvotec.rili.model.ScheduleBean;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.ArrayList;
import java.util.List;

public class PublishScheduleActivity extends BaseTitleActivity implements View.OnClickListener {
    private TextView mTvSchedule;
    private TextView mTvWait;
    private ViewPager mVp;
    /**
     * Changed only in onPageSelected, and read by addSchedule, editSchedule and setTab.
     */
    private int currentPosition = 0;

    @Override
    protected void initData() {
        // mVp is assigned in initView, so the setCurrentItem call at the end of this method needs
        // initView to have run first.
        scheduleBean = (ScheduleBean) getIntent().getSerializableExtra("schedule");
        if (scheduleBean == null) {
            scheduleBean = new ScheduleBean();
        }
        Acp.getInstance( this).request( new AcpOptions.Builder()
                        .setPermissions(
                        Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR
                )
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onDenied(List< String > permissions) {
                        // Only denial is handled, and the toast lists the denied permission names.
                        toast(permissions.toString() + "权限被拒绝");
                    }
                });
        // Type 0 opens the schedule page and 1 the to-do page, following the order the fragments
        // are added in initView.
        mVp.setCurrentItem(scheduleBean.getType());
    }


    @Override
    protected void initView() {
        mTvSchedule = ( TextView) findViewById(R.id.tv_schedule);
        mTvWait = ( TextView) findViewById(R.id.tv_wait);
        mTvSchedule.setOnClickListener( this);
        mTvWait.setOnClickListener( this);
        mVp = ( ViewPager) findViewById(R.id.vp_publish);

        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
                setTab();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // List order fixes the page indexes that addSchedule, editSchedule and setTab depend on.
        ArrayList< Fragment > list = new ArrayList<>();
        list.add(new PublishScheduleFragment());
        list.add(new PublishWaitHandleFragment());
        pagerAdapter = new PublishAdapter(getSupportFragmentManager(), list);
        mVp.setAdapter( pagerAdapter);

        setNormalTitleRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty objectId marks an existing entry, so the save is an edit; a blank
                // bean from initData falls through to add.
                if (scheduleBean != null && !TextUtils.isEmpty(scheduleBean.getObjectId())) {
                    editSchedule();
                }else {
                    addSchedule();
                }
            }
        });

        setTileBackListener(null);
    }

    private void addSchedule() {
        if (currentPosition == 0) {
            // The cast assumes getItem returns the fragment at the same index as the list built in
            // initView; any position other than 0 is treated as the to-do page.
            PublishScheduleFragment fragment = ( PublishScheduleFragment) pagerAdapter.getItem( currentPosition);
            fragment.addSchedule(mContext);
        } else {
            PublishWaitHandleFragment fragment = ( PublishWaitHandleFragment) pagerAdapter.getItem( currentPosition);
            fragment.addSchedule(mContext);
        }
    }

    private void editSchedule() {
        if (currentPosition == 0) {
            PublishScheduleFragment fragment = ( PublishScheduleFragment) pagerAdapter.getItem( currentPosition);
            fragment.editSchedule(mContext);
        } else {
            PublishWaitHandleFragment fragment = ( PublishWaitHandleFragment) pagerAdapter.getItem( currentPosition);
            fragment.editSchedule(mContext);
        }
    }

    private void setTab() {
        if (currentPosition == 0) {
            // The selected tab gets white text on the shape_btn_login background, and the other is
            // reset to transparent with grey text.
            mTvSchedule.setTextColor(getResources().getColor(R.color.color_FFFFFF));
            mTvSchedule.setBackgroundResource(R.drawable.shape_btn_login);
            mTvWait.setBackgroundColor(getResources().getColor(R.color.transparent));
            mTvWait.setTextColor(getResources().getColor(R.color.color_666666));
        } else {
            mTvWait.setTextColor(getResources().getColor(R.color.color_FFFFFF));
            mTvWait.setBackgroundResource(R.drawable.shape_btn_login);
            mTvSchedule.setBackgroundColor(getResources().getColor(R.color.transparent));
            mTvSchedule.setTextColor(getResources().getColor(R.color.color_666666));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_schedule;
    }


    private FragmentPagerAdapter pagerAdapter;
    /**
     * Static, so it is shared by every instance of this class and is overwritten by each initData
     * call.
     */
    public static ScheduleBean scheduleBean;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_schedule:
                mVp.setCurrentItem(0);
                break;
            case R.id.tv_wait:
                mVp.setCurrentItem(1);
                break;
        }
    }
}
