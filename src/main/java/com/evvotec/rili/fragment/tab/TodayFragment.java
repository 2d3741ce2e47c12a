/*
 * Shows today's schedules for the current user split into an unfinished tab and a finished tab,
 * and mirrors them into the device calendar. getData asks the server for today's list; on success
 * filterSchedule rebuilds the cached lists and starts calendar work on background threads, then
 * changeData gives the selected list to the adapter, updates both tab counts and picks the content
 * or empty page. EventBus events about schedules trigger a new fetch, and request events toggle
 * the progress bar. Registration lasts from onCreate to onDestroy, longer than the view, so
 * handlers that touch views check them for null.
 */
package com.evvotec.rili.fragment.tab;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotec.rili.R;
import com.evvotec.rili.activity.SettingActivity;
import com.evvotec.rili.adapter.HomeAdapter;
import com.evvotec.rili.base.LazyFragment;
import com.evvotec.rili.event.AddScheduleEvent;
import com.evvotec.rili.event.DelScheduleEvent;
import com.evvotec.rili.event.EditScheduleEvent;
import com.evvotec.rili.event.FinishScheduleEvent;
import com.evvotec.rili.event.RequestFinishEvent;
import com.evvotec.rili.event.RequestStartEvent;
import com.evvotec.rili.fragment.tab.listener.OnRefreshListener;
import com.evvotec.rili.fragment.tab.listener.OnShowStatusChangedListener;
import com.evvotec.rili.model.Result;
import com.evvotec.rili.model.ScheduleBean;
import com.evvotec.rili.net.HttpListener;
import com.evvotec.rili.net.HttpRequestUtil;
import com.evvotec.rili.util.CalendarReminderUtils;
import com.evvotec.rili.util.TimeUtil;
import com.evvotec.rili.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.litepal.util.LogUtil;

public class TodayFragment extends LazyFragment implements OnRefreshListener , OnShowStatusChangedListener
{

	/**
	 * These values double as schedule status codes: filterSchedule puts status 0 in the unfinished
	 * list, status 1 in the finished list, and any other status in neither tab.
	 */
	private static final int TYPE_UNFINISHED = 0;
	private static final int TYPE_FINISHED = 1;

	@Bind(R.id.tv_wait)
	TextView tvWait;
	@Bind(R.id.tv_complete)
	TextView tvComplete;
	@Bind(R.id.iv_setting)
	ImageView ivSetting;
	@Bind(R.id.rl_schedule_state)
	RelativeLayout rlScheduleState;
	@Bind(R.id.tv_select_time)
	TextView tvSelectTime;
	@Bind(R.id.lv_schedule)
	ListView lvSchedule;
	@Bind(R.id.ll_content)
	LinearLayout llContent;
	@Bind(R.id.view_no_data_page)
	RelativeLayout viewNoDataPage;
	@Bind(R.id.progress_bar)
	View progress_bar;
	// 当前选择的任务类型：0，未完成；1，已完成
	private int mCurrentSelected = TYPE_UNFINISHED;
	/**
	 * Created in initAdapter with no data; changeData replaces its contents on every render.
	 */
	private HomeAdapter mAdapter;
	/**
	 * Captured once when the fragment object is built, so the header, the adapter date and every
	 * same-day check keep using this day even after midnight passes.
	 */
	private DateTime dateTime = new DateTime();
	/**
	 * Holds the last successful server list, including statuses outside 0 and 1; filterSchedule
	 * compares against it to find schedules that disappeared.
	 */
	private List<ScheduleBean> mCurrentData;
	private List<ScheduleBean> mUnFinishedData;
	private List<ScheduleBean> mFinishedData;

	@Override
	protected void initDate()
	{
		LogUtil.d(getClass().getSimpleName(),"--------------------initDate----------------");
		// The lists must exist before getData, because its callback reads them in filterSchedule
		// and changeData.
		mCurrentData = new ArrayList<>();
		mFinishedData = new ArrayList<>();
		mUnFinishedData = new ArrayList<>();
		getData();
	}

	@Override
	protected void initView()
	{
		ButterKnife.bind(this, mRootView);
		// The unfinished tab starts selected, matching the initial value of mCurrentSelected.
		tvWait.setSelected(true);
		tvWait.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		// The pattern renders the date as zero-padded year, month and day after the "today" label.
		tvSelectTime.setText("今天"+ "·" + dateTime.toString("yyyy-MM-dd"));
	}

	@Override
	protected void initAdapter()
	{
		mAdapter = new HomeAdapter(mContext, null);
		mAdapter.setShowTopTime(false);
		mAdapter.setNeedSort(true);
		mAdapter.setDataTime(dateTime);
		lvSchedule.setAdapter(mAdapter);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_tab_today;
	}

	@Override
	protected void setDefaultFragmentTitle(String title)
	{
	}

	@Override
	public @Nullable
	View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
					  @Nullable Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView()
	{
		// Unbinding before super nulls the bound fields, which late network answers and events
		// detect.
		ButterKnife.unbind(this);
		super.onDestroyView();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAddScheduleEvent(AddScheduleEvent event)
	{
		LogUtil.d(getClass().getSimpleName(),"--------------------onAddScheduleEvent----------------");
		if (event != null && event.getSchedule() != null)
		{
			//全部调出来
			if (event.getSchedule().getType() == 1)
			{
				getData();
				return;
			}
			//当天添加调出来
			if (TimeUtil.isSameDate(dateTime, event.getSchedule().getStartTime()))
			{
				getData();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDelScheduleEvent(DelScheduleEvent event)
	{
		LogUtil.d(getClass().getSimpleName(),"--------------------onDelScheduleEvent----------------");
		if (event != null && event.getSchedule() != null)
		{
			// A deletion refetches without any date check.
			getData();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFinishScheduleEvent(FinishScheduleEvent event)
	{
		LogUtil.d(getClass().getSimpleName(),"--------------------onFinishScheduleEvent----------------");
		if (event != null && event.getSchedule() != null)
		{
			// Finishing a schedule matters only when it starts on the displayed day.
			if (TimeUtil.isSameDate(dateTime, event.getSchedule().getStartTime()))
			{
				getData();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEditScheduleEvent(EditScheduleEvent event)
	{
		LogUtil.d(getClass().getSimpleName(),"--------------------onFinishScheduleEvent----------------");
		if (event != null)
		{
			//全部调出来
			if (event.getNewSchedule().getType() == 1)
			{
				getData();
				return;
			}
			//当天添加调出来
			if (TimeUtil.isSameDate(dateTime,event.getNewSchedule().getStartTime()))
			{
				getData();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRequestStart(RequestStartEvent event)
	{
		if (progress_bar != null)
		{
			progress_bar.setVisibility(View.VISIBLE);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRequestFinish(RequestFinishEvent event)
	{
		if (progress_bar != null)
		{
			progress_bar.setVisibility(View.INVISIBLE);
		}
	}

	@OnClick({ R.id.iv_setting, R.id.tv_complete, R.id.tv_wait})
	public void onViewClicked(View view)
	{
		// The tab cases only switch the selected mode and bold or normal styling, then re-render
		// from the cached lists with no network call.
		switch (view.getId())
		{
		case R.id.iv_setting:
			startActivity(new Intent(mContext, SettingActivity.class));
			break;
		case R.id.tv_complete:
			mCurrentSelected = TYPE_FINISHED;
			tvComplete.setSelected(true);
			tvComplete.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tvWait.setSelected(false);
			tvWait.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			changeData();
			break;
		case R.id.tv_wait:
			tvWait.setSelected(true);
			tvWait.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tvComplete.setSelected(false);
			tvComplete.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			mCurrentSelected = TYPE_UNFINISHED;
			changeData();
			break;

		default:
			break;
		}
	}

	private void showEmptyPage()
	{
		viewNoDataPage.setVisibility(View.VISIBLE);
		llContent.setVisibility(View.INVISIBLE);
	}

	private void showContentPage()
	{
		viewNoDataPage.setVisibility(View.GONE);
		llContent.setVisibility(View.VISIBLE);
	}

	private void getData()
	{
		LogUtil.d(getClass().getSimpleName(),"--------------------getData----------------");
		String userId = UserUtil.getObjectId(mContext);
		HttpRequestUtil.queryScheduleToday(userId, new HttpListener<List<ScheduleBean>>()
		{
			@Override
			public void onSucceed(int what, Result<List<ScheduleBean>> result)
			{
				LogUtil.d(getClass().getSimpleName(),"--------------------onSucceed----------------"+System.currentTimeMillis());
				// On an unsuccessful result the caches stay as they were, but changeData still
				// runs, so counts and page reflect the previous data.
				if (result.isSucceed())
				{
					filterSchedule(result.data);
				}
				changeData();
				LogUtil.d(getClass().getSimpleName(),"--------------------onSucceed-------end------"+System.currentTimeMillis());
			}

			@Override
			public void onFailed(int what)
			{
				// On failure the cached lists stay; only the page visibility is chosen from what
				// the adapter holds. The answer can come after onDestroyView nulled the views.
				if (viewNoDataPage == null)
				{
					return;
				}
				if (mAdapter.getCount() == 0)
				{
					showEmptyPage();
				}
				else
				{
					showContentPage();
				}
			}
		});
	}

	private void changeData()
	{
		// Answers can arrive after onDestroyView has nulled the bound views.
		if (tvWait == null)
		{
			return;
		}
		// Any value other than TYPE_FINISHED shows the unfinished list.
		if (mCurrentSelected == TYPE_FINISHED)
		{
			mAdapter.setData(mFinishedData);
		}
		else
		{
			mAdapter.setData(mUnFinishedData);
		}
		// With 3 unfinished and 2 finished items the tabs read "未完成 · 3" and "已完成 · 2"; the counts
		// come from the cached lists, not the adapter.
		tvWait.setText("未完成" + " · " + mUnFinishedData.size());
		tvComplete.setText("已完成" + " · " + mFinishedData.size());

		// The adapter's count for the selected tab decides the page, so an empty finished tab
		// shows the empty page even when unfinished items exist.
		if (mAdapter.getCount() == 0)
		{
			showEmptyPage();
		}
		else
		{
			showContentPage();
		}
	}

	private void filterSchedule(List<ScheduleBean> list)
	{
		List<ScheduleBean> addItems = new ArrayList<>();
		List<ScheduleBean> delItems = new ArrayList<>();
		// A null list leaves every cache and the calendar untouched.
		if (list != null)
		{
			//查出删除的
			for (ScheduleBean oldItem : mCurrentData)
			{
				if (!list.contains(oldItem))
				{
					delItems.add(oldItem);
				}
			}
			//查出新增的
			for (ScheduleBean newItem : list)
			{
				//查找status = -1的日程
				if (newItem.getStatus() == -1)
				{
					delItems.add(newItem);
				}
				else if (!mCurrentData.contains(newItem))
				{
					addItems.add(newItem);
				}
			}

			deleteCalendarEvents(delItems);
			addCalendarEvents(list);
			// The caches are rebuilt from the new list in order; statuses [0, 1, -1] give one
			// unfinished, one finished and three current items.
			mCurrentData.clear();
			mFinishedData.clear();
			mUnFinishedData.clear();
			for (ScheduleBean item : list)
			{
				if (TYPE_UNFINISHED == item.getStatus())
				{
					mUnFinishedData.add(item);
				}
				else if (item.getStatus() == TYPE_FINISHED)
				{
					mFinishedData.add(item);
				}
				mCurrentData.add(item);
			}
		}
	}

	private void deleteCalendarEvents(final List<ScheduleBean> list)
	{
		// Calendar writes run off the main thread. This thread and the one in addCalendarEvents are
		// separate, so nothing orders deletions against additions.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Each thread gets its own list reference; delItems is a fresh local list, so
				// nothing else changes it during the loop.
				for (ScheduleBean delItem : list)
				{
					CalendarReminderUtils.deleteCalendarEvent(mContext,delItem);
				}
			}
		}).start();
	}

	private void addCalendarEvents(final List<ScheduleBean> list)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				for (ScheduleBean addItem : list)
				{
					// The loop runs on the worker thread and uses mContext as captured when the
					// thread runs.
					CalendarReminderUtils.addCalendarEvent(mContext,addItem);
				}
			}
		}).start();

	}

	@Override
	public void onRefresh()
	{
		LogUtil.d(getClass().getSimpleName(),"--------------------onRefresh----------------");
		// A refresh just refetches; the tab selection and cached lists stay until the answer
		// arrives.
		getData();
	}

	@Override
	public void onShowStatusChanged(boolean showed)
	{
		// Visibility changes are only logged; no data is reloaded here.
		LogUtil.d(getClass().getSimpleName(),"--------------------onShowStatusChanged : "+showed+"----------------");

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registering here rather than with the view means events can arrive while no view exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
