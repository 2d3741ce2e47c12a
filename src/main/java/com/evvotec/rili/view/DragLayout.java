/*
 * Lets the user drag a panel (the drag handle and the schedule list) up over the month calendar to
 * collapse it, and back down to expand it. onFinishInflate looks up the children and onMeasure
 * records their heights. onInterceptTouchEvent decides which gestures to take from the children;
 * once one is taken, onTouchEvent moves both views through transferEvent on each move. On release
 * resetScrollingState animates to the collapsed or expanded position, flips isTop and reports the
 * result through DragOpenListener when the month view's animation ends.
 */
package com.evvotec.rili.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.evvotec.rili.R;
import com.evvotec.rili.util.DpUtil;

/*
 * 此控件用来控制监听日历控件的点击事件，并且完成展开收起动画以及滑动整体日历控件的滑动事件
 */
//自定义方案的交互逻辑
public class DragLayout extends FrameLayout {


    /**
     * Handle view above the list; a press on it starts a drag at once.
     */
    private View mDragView;
    /**
     * Container of the schedule list; it moves with the handle, and its height is changed to suit
     * each state.
     */
    private View mRlMonthList;
    private View mMonthView;
    private float mLastMotionX;
    private float mInitialMotionX;
    /**
     * Y where the gesture went down; transferEvent measures the whole drag from here.
     */
    private float mInitialMotionY;
    /**
     * Y of the last move seen by the intercept logic; dy in the intercept move step is measured
     * from it.
     */
    private float mLastMotionY;
    /**
     * Set by transferEvent when the last move translated the views; resetScrollingState snaps only
     * when it is true.
     */
    private boolean isMove;
    private MyListView mListView;
    /**
     * Height of the month view; the panel's collapsed offset is maxTY minus this.
     */
    private int mMonthHeight;
    /**
     * Height of this layout, taken in onMeasure.
     */
    private int mHeight;
    /**
     * Told after the snap animation ends: open() when expanded, close() when collapsed; may be
     * null.
     */
    private DragOpenListener dragOpenListener;
    /**
     * True while collapsed, with the panel at translation -mMonthHeight + maxTY and the month view
     * scaled to 0.9 in width.
     */
    private boolean isTop;//是否在顶部

    public void setDragOpenListener(DragOpenListener dragOpenListener) {
        this.dragOpenListener = dragOpenListener;
    }

    public interface DragOpenListener {
        void open();

        void close();
    }

    /**
     * Paging touch slop for this screen; half of it is the vertical distance needed before a drag
     * is taken.
     */
    private int mTouchSlop;


    public DragLayout(@NonNull Context context) {
        this(context, null);
    }

    public DragLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    /**
     * Children are looked up by id after inflation, so every touch path needs all four to be
     * present in the layout; maxTY and weekHeight are fixed here from 40 and 60 dp.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMonthView = findViewById(R.id.calendarLayout_month);
        mDragView = findViewById(R.id.rl_drag);

        mListView = (MyListView) findViewById(R.id.lv_schedule_month);
        mRlMonthList = findViewById(R.id.rl_month_list);

        maxTY = DpUtil.dip2px(getContext(), 40);
        weekHeight = DpUtil.dip2px(getContext(), 60);
    }

    /**
     * Set on the first move handled in onTouchEvent so onInterceptTouchEvent keeps every later
     * event of the gesture; cleared on release.
     */
    private boolean mIsScrolling = false;
    /**
     * Set when a collapsed gesture goes down on the list container; later moves are then taken
     * only by the list rule below.
     */
    private boolean isTouchListView;
    /**
     * Set when an expanded gesture goes down on the month view; an upward move past half the slop
     * then starts a collapse drag.
     */
    private boolean isTouchMonthView;
    //列表不可见时为 true，触摸事件交给默认处理
    private boolean isInVisibleListView;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        // Once dragging, keep the whole gesture here, so children see no more moves.
        if (mIsScrolling) {
            return true;
        }
        // With the list hidden no drag is done: events reach the children, and onTouchEvent gives
        // the rest of the gesture the default handling.
        if(mListView.getVisibility()==GONE||mListView.getVisibility()==INVISIBLE){
            isInVisibleListView=true;
            return false;
        }
        isInVisibleListView=false;

        //点击listview的时候，先让父容器给孩子判定事件是否需要处理
        if (isPointOnViews(ev, mRlMonthList)) {
            // While expanded, touches on the list container are left to the list.
            if (!isTop) {
                return super.onInterceptTouchEvent(ev);
            }
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                isTouchListView = true;
            }
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mLastMotionX = mInitialMotionX = ev.getX();
                mLastMotionY = mInitialMotionY = ev.getY();
                //点击的是月份课程表布局
                if (isPointOnViews(ev, mDragView)) {
                    // Stretch the container to the layout height less the week row before it
                    // moves, so it still reaches the bottom when pulled up; mHeight 1200 and
                    // weekHeight 120 give 1080. Returning true sends this down and the rest of the
                    // gesture to onTouchEvent.
                    ViewGroup.LayoutParams layoutParams = mRlMonthList.getLayoutParams();
                    layoutParams.height = mHeight - weekHeight;
                    mRlMonthList.setLayoutParams(layoutParams);
                    mRlMonthList.invalidate();
                    //拖动时执行
                    return true;
                }
                //日历控件
                if (isPointOnViews(ev, mMonthView) && !isTop) {
                    isTouchMonthView = true;
                    return super.onInterceptTouchEvent(ev);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float y = ev.getY();
                final float dy = y - mLastMotionY;
                final float yDiff = Math.abs(dy);
                final float x = ev.getX();
                final float xDiff = Math.abs(x - mInitialMotionX);

                // Below the list's rows (y past the summed heights of its laid-out children) a
                // move is taken; over them it is taken only when the list reports it can scroll in
                // the direction of dy's sign.
                if (isTouchListView) {
                    return y>getListHeight() ? true : ViewCompat.canScrollVertically(mListView,(int)dy);
                }

                // An upward drag that started on the month view.
                if (isTouchMonthView && dy < 0 && yDiff > mTouchSlop / 2) {
                    return true;
                }

                if (dy != 0 && canScroll(dy)) {
                    // Nested view has scrollable area under this point. Let it be handled there.
                    mLastMotionX = x;
                    mLastMotionY = y;
                    return false;
                }

                // Take a move past half the slop that is at least twice as vertical as horizontal;
                // with slop 16, dy 20 and dx 9 pass, since 20 > 8 and 10 > 9.
                if (yDiff > mTouchSlop / 2 && yDiff * 0.5f > xDiff) {
                    // Scrolling vertically, so start
                    mLastMotionY = dy > 0 ? mInitialMotionY + mTouchSlop : mInitialMotionY - mTouchSlop;
                    mLastMotionX = x;
                    return true;
                }

                if (xDiff > mTouchSlop) {
                    //check if user is scrolling for horizontally
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            // Gesture over: clear the per-gesture flags and let the children keep the event.
            case MotionEvent.ACTION_UP: {
                isInVisibleListView=false;
                isTouchListView = false;
                isTouchMonthView = false;
                return false;
            }
        }


        return super.onInterceptTouchEvent(ev);
    }


    /**
     * Sums the measured heights of the list's child views, which are only the rows currently laid
     * out, not every adapter item.
     */
    private int getListHeight() {
        int height=0;
        int childCount = mListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = mListView.getChildAt(i);
            height=height+childAt.getMeasuredHeight();
        }

        return height;
    }

    /**
     * Don't do any work here
     *
     * @param dy Amount to scroll in dy
     * @return true if view wants to handle the inter-touch movements
     */
    private boolean canScroll(float dy) {
        return false;
    }

    /**
     * Gets events after this layout has intercepted them, or when no child took the down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true for a down keeps the moves and the up coming here.
        boolean handled = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:


                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouchListView = false;
                isTouchMonthView = false;
                // A gesture begun with the list hidden gets the default handling and no snap.
                if (isInVisibleListView) {
                    isInVisibleListView=false;
                    handled = super.onTouchEvent(event);
                    break;
                }
                resetScrollingState();
                break;

            case MotionEvent.ACTION_MOVE:
                if (isInVisibleListView) {
                    handled =  super.onTouchEvent(event);
                    break;
                }
                // Move the panel, then mark scrolling so interception holds until release.
                transferEvent(event);
                mIsScrolling = true;
                break;

            default:
                // Other actions, such as extra pointers, get the default handling.
                handled = super.onTouchEvent(event);
                break;
        }
        return handled;
    }

    /**
     * On release, snaps only if the last move translated the views. Each branch picks a target
     * from how far the panel travelled, animates handle, list and month width over 300 ms, sets
     * isTop to the new state, and fires open or close once the month view's animation ends.
     */
    private void resetScrollingState() {
        mIsScrolling = false;
        if (isMove) {
            if (isTop) {
                // From collapsed: expand to translation 0 and full width once the drag view has
                // moved more than maxTY from its collapsed offset; otherwise return to that offset.
                if (Math.abs(mMonthHeight - maxTY + mDragView.getTranslationY()) > maxTY) {
                    // With mMonthHeight 300 and maxTY 80 the collapsed offset is -220; released at
                    // -120, 300 - 80 - 120 = 100 > 80, so it expands.
                    mDragView.animate().translationY(0).setDuration(300)
                            .setInterpolator(new AccelerateInterpolator());
                    mRlMonthList.animate().translationY(0).setDuration(300)
                            .setInterpolator(new LinearInterpolator());
                    mMonthView.animate().scaleX(1f).setDuration(300)
                            .setInterpolator(new LinearInterpolator())
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (dragOpenListener != null)
                                        dragOpenListener.open();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                    isTop = false;
                } else {
                    mDragView.animate().translationY(-mMonthHeight + maxTY).setDuration(300)
                            .setInterpolator(new LinearInterpolator());
                    mRlMonthList.animate().translationY(-mMonthHeight + maxTY).setDuration(300)
                            .setInterpolator(new LinearInterpolator());
                    mMonthView.animate().scaleX(0.9f).setDuration(300)
                            .setInterpolator(new LinearInterpolator())
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (dragOpenListener != null)
                                        dragOpenListener.close();

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                    isTop = true;
                }
            } else {
                // From expanded: collapse once the handle is more than maxTY above its rest
                // position; with maxTY 80 a release at -100 collapses, and one at -50 springs back
                // to 0.
                if (Math.abs(mDragView.getTranslationY()) > maxTY) {
                    mDragView.animate().translationY(-mMonthHeight + maxTY).setDuration(300)
                            .setInterpolator(new LinearInterpolator());
                    mRlMonthList.animate().translationY(-mMonthHeight + maxTY).setDuration(300)
                            .setInterpolator(new LinearInterpolator());
                    mMonthView.animate().scaleX(0.9f).setDuration(300)
                            .setInterpolator(new LinearInterpolator())
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (dragOpenListener != null)
                                        dragOpenListener.close();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                    isTop = true;
                } else {
                    mDragView.animate().translationY(0).setDuration(300).setInterpolator(new LinearInterpolator());
                    mRlMonthList.animate().translationY(0).setDuration(300).setInterpolator(new LinearInterpolator());
                    mMonthView.animate().scaleX(1f).setDuration(300)
                            .setInterpolator(new LinearInterpolator())
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (dragOpenListener != null)
                                        dragOpenListener.open();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                    isTop = false;
                }
            }
            // After the snap the container gets its first measured height when expanded, or
            // mHeight - weekHeight when collapsed so it fills the space below the week row.
            if (!isTop) {

                ViewGroup.LayoutParams layoutParams = mRlMonthList.getLayoutParams();
                layoutParams.height = mListHeight;
                mRlMonthList.setLayoutParams(layoutParams);
                mRlMonthList.invalidate();
            } else {
                ViewGroup.LayoutParams layoutParams = mRlMonthList.getLayoutParams();
                layoutParams.height = mHeight - weekHeight;
                mRlMonthList.setLayoutParams(layoutParams);
                mRlMonthList.invalidate();
            }
            isMove = false;
        }
    }

    /**
     * Gap of month view left showing when collapsed, and the travel a release needs to change
     * state.
     */
    private int maxTY;

    /**
     * Translates handle and list by the finger's travel since the down, counted from the current
     * state's rest position. Only moves toward the other state count: down when collapsed, up when
     * expanded. A move the other way, or one farther than mMonthHeight, clears isMove and leaves
     * the views where they are.
     */
    private void transferEvent(MotionEvent event) {
        float y = event.getY();
        float dy = y - mInitialMotionY;
        if (Math.abs(dy) > mMonthHeight) {
            isMove = false;
        } else if (isTop) {
            if (dy < 0) {
                isMove = false;
            } else {
                // Collapsed: offset from -mMonthHeight + maxTY, so with 300 and 80 a 100 px pull
                // puts both views at -120.
                isMove = true;
                //月份课程表布局
                mDragView.setTranslationY(dy - mMonthHeight + maxTY);
                //课程表列表
                mRlMonthList.setTranslationY(dy - mMonthHeight + maxTY);
            }
        } else {
            if (dy > 0) {
                isMove = false;
            } else {
                isMove = true;
                // Expanded: the views follow the finger up from 0.
                mDragView.setTranslationY(dy);
                mRlMonthList.setTranslationY(dy);
            }
        }
    }

    /**
     * Height of the week row that stays visible above the stretched list container.
     */
    private int weekHeight;
    /**
     * List container height from the first measure where it was non-zero; restored whenever the
     * panel expands.
     */
    private int mListHeight;

    /**
     * Heights come from getHeight, the size from the most recent layout; mListHeight keeps its
     * first non-zero value so the stretched heights set later don't replace it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mHeight = getHeight();
        mMonthHeight = mMonthView.getHeight();
        if (mListHeight == 0)
            mListHeight = mRlMonthList.getHeight();
    }

    /**
     * Hit test with v's bounds from getX/getY, which include translation, so a dragged view is hit
     * where it is drawn; the bounds are in v's parent's coordinates and the point is in this
     * layout's.
     */
    private boolean isPointOnViews(MotionEvent ev, View v) {
        boolean hit = false;
        Rect rect = new Rect();

        rect.set((int) v.getX(), (int) v.getY(), (int) v.getX() + v.getWidth(), (int) v.getY() + v.getHeight());
        if (rect.contains((int) ev.getX(), (int) ev.getY())) {
            hit = true;
        }

        return hit;
    }

}
