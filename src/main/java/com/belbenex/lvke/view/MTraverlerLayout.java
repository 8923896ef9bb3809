/*
 * A FrameLayout that scrolls vertically and arranges its children by index: an upper panel, a
 * spacer, a bottom strip, a top bar, and floating views. onMeasure sizes the first three and
 * derives maxScrollY from their stacked height. onLayout places all children and records pageView,
 * topView and floatingView. updateScrollPosition then repositions these through AnimUtil and sets
 * their alpha as the offset changes. Drags are intercepted past a touch slop and followed
 * directly; on release a Scroller snaps or flings, and computeScroll feeds its position back into
 * updateScrollPosition. Layout has to run before any scroll update, since updateScrollPosition
 * uses the three recorded views.
 */
package com.belbenex.lvke.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.belbenex.lvke.app.App;
import com.belbenex.lvke.util.AnimUtil;

public class MTraverlerLayout extends FrameLayout {
    private int viewWidth;
    private int viewHeight;
    private int maxFlingVelocity;
    /**
     * Largest allowed offset: the stacked height of the first three children minus this view's
     * height. It is set in onMeasure and used as the clamp in updateScrollPosition.
     */
    private int maxScrollY;
    private int contentHeight = 0;
    /**
     * 48dp scaled by App.density; it sizes the bottom strip and sets the snap threshold viewHeight
     * - 2 * headerHeight.
     */
    private int headerHeight = 0;
    private int touchSlop = 0;
    private float initialY;
    /**
     * Finger y at the previous event; each move scrolls by the difference to the current y.
     */
    private float lastY;
    private float velocityY;

    private VelocityTracker velocityTracker;
    private Scroller scroller;

    private View floatingView;
    private View pageView;
    private View topView;


    public MTraverlerLayout(Context context) {
        super(context);
        headerHeight = (int) (48 * App.density);
        touchSlop = (int) (8 * App.density);
        initScroller(context);
    }

    public MTraverlerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (48 * App.density);
        touchSlop = (int) (8 * App.density);
        initScroller(context);
    }

    public MTraverlerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        headerHeight = (int) (48 * App.density);
        touchSlop = (int) (8 * App.density);
        initScroller(context);
    }

    /**
     * Clamps to [0, maxScrollY] first, so flings that overshoot and drags past either end stop at
     * the limit.
     */
    private void updateScrollPosition(int y) {
        if (y < 0)
            y = 0;
        else if (y > maxScrollY)
            y = maxScrollY;
        scrollTo(0, y);

        int padding = (int) (8 * App.density);
        // topView gets the offset y, and floatingView gets it with its 8dp padding added, through
        // AnimUtil.translate each time the content scrolls.
        AnimUtil.translate(topView, 0, 0, 0, y, 0);
        AnimUtil.translate(floatingView, 0, padding, 0, y + padding, 0);
        // Example: viewHeight 1000 and headerHeight 96 give a threshold of 808. From there on
        // pageView gets headerHeight + y, topView alpha 1 and floatingView alpha 0. Below it
        // pageView gets the fixed viewHeight - headerHeight.
        if (y >= viewHeight - headerHeight * 2) {
            AnimUtil.translate(pageView, 0, 0, headerHeight + y, headerHeight + y, 0);

            if (topView.getAlpha() != 1)
                AnimUtil.alpha(topView, 1f, 1f, 0);

            if (topView.getAlpha() != 0)
                AnimUtil.alpha(floatingView, 0, 0, 0);
        } else {
            AnimUtil.translate(pageView, 0, 0, viewHeight - headerHeight, viewHeight - headerHeight, 0);

            if (topView.getAlpha() != 0)
                AnimUtil.alpha(topView, 0, 0, 0);

            if (floatingView.getAlpha() != 1)
                AnimUtil.alpha(floatingView, 1, 1, 0);
        }

        // When maxScrollY is below the threshold above, the first branch is never reached; this
        // block still gives topView alpha 1 and floatingView alpha 0 at the end of the scroll
        // range.
        if (y == maxScrollY) {
            if (topView.getAlpha() != 1)
                AnimUtil.alpha(topView, 1, 1, 0);

            if (floatingView.getAlpha() != 0)
                AnimUtil.alpha(floatingView, 0, 0, 0);
        }

        invalidate();
    }

    private void initScroller(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator(1.5f));
        // Upper bound for the release velocity in onTouchEvent.
        maxFlingVelocity = new ViewConfiguration().getScaledMaximumFlingVelocity();
    }

    @Override
    public void computeScroll() {
        // Each animation step goes through the same clamping path as a drag.
        if (scroller.computeScrollOffset())
            updateScrollPosition(scroller.getCurrY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                initialY = y;
                // A new touch stops a running snap or fling, so the finger takes over at the
                // current offset.
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = y - initialY;
                // Distance is measured from the down point. Example with touchSlop 16 px: a 10 px
                // move is left to the children, while a 20 px move is intercepted.
                if (Math.abs(deltaY) < touchSlop) {
                    return false;
                } else {
                    // Resetting lastY here keeps the first step in onTouchEvent from jumping by
                    // the slop distance.
                    lastY = y;
                    return true;
                }
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (i == 0) { // 上边
                view.layout(0, 0, viewWidth, view.getMeasuredHeight());
                // From here on, top holds the upper panel's height: the spacer goes headerHeight
                // below it and the bottom strip directly under it.
                top = view.getMeasuredHeight();
            } else if (i == 1) { // 间距
                view.layout(0, headerHeight + top, viewWidth, headerHeight + top + view.getMeasuredHeight());
            } else if (i == 2) { // 下边
                pageView = view;
                view.layout(0, top, viewWidth, top + view.getMeasuredHeight());
            } else if (i == 3) { // 上边
                this.topView = view;
                view.layout(0, 0, viewWidth, view.getMeasuredHeight());
                // topView is passed to AnimUtil.alpha here; the updateScrollPosition call at the
                // end of layout then sets its alpha for the current offset.
                AnimUtil.alpha(view, 1f, 0f, 0);
            } else {
                // Each child from index 4 on is assigned to floatingView in turn and inset by 8dp,
                // so only the last one is moved by updateScrollPosition.
                this.floatingView = view;
                int padding = (int) (8 * App.density);
                view.layout(padding, padding, view.getMeasuredWidth() + padding, view.getMeasuredHeight() + padding);
            }
        }

        // Reapplies the current offset so the recorded views get positions and alpha after every
        // layout.
        updateScrollPosition(getScrollY());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure measures every child; the loop below re-measures only the first three
        // with its own heights.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 获取宽高
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // 测量前三个子控件的尺寸
        int childCount = getChildCount();
        if (childCount != 0) {
            contentHeight = 0;
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
            for (int i = 0; i < 3; i++) {
                View childView = getChildAt(i);

                if (i == 0) { // 上边
                    childView.measure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight - headerHeight, MeasureSpec.EXACTLY));
                } else if (i == 1) { // 间距
                    childView.measure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                } else { // 下边
                    childView.measure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
                }

                // Example: viewHeight 1000, headerHeight 96 and a 300 px spacer give 904 + 300 +
                // 96 = 1300, so maxScrollY is 300.
                contentHeight += childView.getMeasuredHeight();
            }

            // 计算得到滚轮的最大值
            maxScrollY = contentHeight - viewHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        float y = event.getY();
        int scrollY = this.getScrollY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A finger moving up (y below lastY) raises the offset by the same number of pixels.
            int deltaY = (int) (lastY - y + scrollY);
            lastY = y;
            updateScrollPosition(deltaY);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Pixels per second; the value is clamped to ±maxFlingVelocity below.
            velocityTracker.computeCurrentVelocity(1000);
            velocityY = velocityTracker.getYVelocity();
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }

            if (velocityY < -maxFlingVelocity) {
                velocityY = -maxFlingVelocity;
            } else if (velocityY > maxFlingVelocity) {
                velocityY = maxFlingVelocity;
            }

            // Up to pageY the content settles at 0 or pageY; beyond it the content flings freely.
            int pageY = viewHeight - headerHeight * 2;
            if (scrollY <= pageY) {
                if (Math.abs(velocityY) >= 1000) { //根据手指滑动速度大小，判断向上紧靠还是回到顶部
                    // A negative velocity is an upward swipe and snaps to pageY; a downward one
                    // returns to 0.
                    if (velocityY < 0) {
                        scroller.startScroll(0, scrollY, 0, pageY - scrollY, 500);
                    } else {
                        scroller.startScroll(0, scrollY, 0, -scrollY, 500);
                    }
                } else {
                    // 一半界限
                    if (scrollY >= pageY * 0.5) {
                        // Example with pageY 808: released at 500, which is past 404, the content
                        // settles at 808; released at 300, it goes back to 0.
                        scroller.startScroll(0, scrollY, 0, pageY - scrollY, 500);
                    } else {
                        scroller.startScroll(0, scrollY, 0, -scrollY, 500);
                    }
                }
            } else {
                // Models the release as a uniform slowdown to rest: time is |v|/1000 seconds and
                // distance is v*t/2. Example: v = -2000 gives 2 s and a scroll of +2000 px over
                // 2000 ms, which updateScrollPosition clamps to maxScrollY.
                float time = Math.abs(velocityY / 1000);
                float distance = velocityY / 2 * time;
                scroller.startScroll(0, scrollY, 0, (int) -distance, (int) (time * 1000));
            }

            invalidate();
        }
        // Consuming every event keeps the whole gesture here, including the ACTION_UP that starts
        // the settle.
        return true;
    }
}
