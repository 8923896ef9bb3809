/*
 * Horizontal strip that lays its children side by side as squares one third of the screen wide and
 * scrolls them by drag or fling. onMeasure sizes the children and derives maxScrollX, and onLayout
 * places them and animates each move. The touch methods scroll within 0..maxScrollX. Animated
 * scrolls run through scroller and are applied frame by frame in computeScroll. lastTouchX is
 * shared by onInterceptTouchEvent and onTouchEvent, so a drag taken over from the children
 * continues from the intercepted position.
 */
package com.belbenex.lvke.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.utils.AnimUtils;

public class MHorizontalScrollView extends ViewGroup
{
    /**
     * With a 1080-pixel screen, unitSize is 120 and each item is 360 by 360, so three items fill
     * the width.
     */
    private final int unitSize = (int) (App.screenWidth / 9F);
    private final int itemWidth = unitSize * 3;
    private final int itemHeight = itemWidth;
    private Scroller scroller;
    /**
     * Set by each smoothScroll; when true, computeScroll keeps the animated position within
     * 0..maxScrollX.
     */
    private boolean clampScroll = true;
    private int minFlingVelocity;
    private int touchSlop;
    private float lastTouchX;
    private float interceptDownX;
    private int maxScrollX;
    private VelocityTracker velocityTracker;

    public MHorizontalScrollView(Context context)
    {
        super(context);
        initScroller(context);
    }

    public MHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initScroller(context);
    }

    public MHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initScroller(context);
    }

    /**
     * Up to three items fit on screen, so nothing scrolls; otherwise the limit is the overflow,
     * e.g. five 360-pixel items on 1080 give 1800 - 1080 = 720.
     */
    private void updateMaxScroll()
    {
        int childCount = getChildCount();
        if (childCount <= 3)
            maxScrollX = 0;
        else
            maxScrollX = (int) (itemWidth * childCount - App.screenWidth);
    }

    private void initScroller(Context context)
    {
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    private void smoothScroll(int x, int time, boolean toClamp)
    {
        // startScroll takes a distance rather than a target, so callers pass the target minus the
        // current scrollX.
        clampScroll = toClamp;
        scroller.startScroll(getScrollX(), 0, x, 0, time);
        invalidate();
    }

    /**
     * Stops any scrolling and goes back to the first item.
     */
    public void reset()
    {
        scroller.abortAnimation();
        scrollTo(0, 0);
    }

    @Override
    public void addView(View child, int index, LayoutParams params)
    {
        super.addView(child, index, params);
        updateMaxScroll();
        // Each child must be a ViewGroup or this cast throws; a child that already holds two views
        // triggers a 750 ms clamped scroll to the end of the strip.
        ViewGroup viewGroup = (ViewGroup) child;
        if (viewGroup.getChildCount() == 2)
            smoothScroll(maxScrollX - getScrollX(), 750, true);
        AnimUtils.animateIn(child, 0.2F, 1F, 2000);
    }

    @Override
    public void computeScroll()
    {
        if (scroller.computeScrollOffset())
        {
            int currX = scroller.getCurrX();
            if (clampScroll)
            {
                if (currX < 0) currX = 0;
                else if (currX > maxScrollX) currX = maxScrollX;
            }
            scrollTo(currX, 0);
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        float x = ev.getX();
        if (ev.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Moves within touchSlop of the press stay with the children, so taps still reach
            // them.
            if (Math.abs(x - interceptDownX) < touchSlop) return false;
            // Any horizontal change since the last position claims the gesture; lastTouchX is
            // updated so onTouchEvent scrolls on from here.
            if ((x - lastTouchX > 0) || (x - lastTouchX < 0))
            {
                lastTouchX = x;
                return true;
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            scroller.abortAnimation();
            interceptDownX = x;
            lastTouchX = x;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int childCount = getChildCount();
        int offset = 0;
        // Fewer than three items are centered; e.g. two 360-pixel items on 1080 get an offset of
        // (1080 - 720) / 2 = 180.
        if (childCount < 3)
            offset = (int) ((App.screenWidth - itemWidth * childCount) / 2);

        for (int i = 0; i < childCount; i++)
        {
            View childView = getChildAt(i);
            int left = itemWidth * i;
            left = left + offset;
            int oldLeft = childView.getLeft();
            int right = left + itemWidth;
            childView.layout(left, 0, right, itemHeight);
            AnimUtils.animateMove(childView, oldLeft, left, 0, 0, 750);
        }

        if (childCount > 2)
        {
            int lastRight = getChildAt(childCount - 1).getRight();
            int moveDis = (int) (getScrollX() + App.screenWidth);

            // When the last item ends left of the screen's right edge, this scrolls back by the
            // gap without clamping, so the strip ends flush at the right.
            if (lastRight < moveDis)
                smoothScroll(lastRight - moveDis, 750, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Ignores the incoming specs: the view is always screen width by one item height, and each
        // child is exactly one item square.
        setMeasuredDimension((int) App.screenWidth, itemHeight);

        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
            getChildAt(i).measure(childWidthMeasureSpec, childHeightMeasureSpec);
        updateMaxScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        float eventX = event.getX();
        int sx = getScrollX();

        if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // A finger moving right lowers scrollX by the same amount, and the result is clamped
            // to 0..maxScrollX.
            int targetX = (int) (lastTouchX - eventX + sx);
            lastTouchX = eventX;
            scrollTo(Math.min(Math.max(targetX, 0), maxScrollX), 0);
            invalidate();
            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            scroller.abortAnimation();
            lastTouchX = eventX;
            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            velocityTracker.computeCurrentVelocity(1000);
            //每秒多少像素
            float vx = velocityTracker.getXVelocity();
            if (Math.abs(vx) >= minFlingVelocity)
            {
                // A fling lasts |vx|/1000 seconds and covers half of vx times that time; e.g. vx =
                // 2000 px/s gives 2 s and 2000 px, scrolled as -2000 over 2000 ms because a
                // rightward swipe lowers scrollX, and computeScroll clamps the result.
                float time = Math.abs(vx / 1000f);
                float distance = vx / 2 * time;
                smoothScroll(-(int) (distance), (int) (time * 1000), true);
            }

            if (velocityTracker != null)
            {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            return true;
        }
        return true;
    }

    @Override
    public void removeAllViews()
    {
        super.removeAllViews();
        // Resets scrolling so that views added later start at the first item.
        scrollTo(0, 0);
    }
}
