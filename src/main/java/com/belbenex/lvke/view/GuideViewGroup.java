/*
 * Lays out each child at the group's full size in a horizontal row, and scrolls the group rather
 * than the children so one page shows at a time. onInterceptTouchEvent takes a gesture once it
 * moves sideways past the touch slop. onTouchEvent then scrolls with the finger, and on release
 * picks a page from the fling velocity or the nearest position. scrollToPage starts a Scroller
 * that computeScroll steps on each frame, and currentPage is shared by layout, touch handling and
 * the dots.
 */
package com.belbenex.lvke.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

/**
 * Guide pages: each child is a full-size page, side by side; a drag or fling turns one page.
 * The indicator dots show the current page with the first resource and the others with the
 * second.
 */
public class GuideViewGroup extends ViewGroup {
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    private int minFlingVelocity;
    private float downX;
    private float lastX;
    /**
     * onLayout scrolls back to this page, so a relayout keeps the same page on screen.
     */
    private int currentPage = 0;

    private ImageView[] pointViews;
    private int[] pointResources;

    public GuideViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * pointViews[i] is the dot of page i; resources[0] marks the current page, resources[1] the
     * others.
     */
    public void setViewsAndResources(ImageView[] pointViews, int[] resources) {
        this.pointViews = pointViews;
        this.pointResources = resources;
        updatePoints();
    }

    private void updatePoints() {
        if (pointViews == null) {
            return;
        }
        for (int i = 0; i < pointViews.length; i++) {
            // Each dot is set from its index alone, so resources needs two entries whenever
            // pointViews is not empty.
            pointViews[i].setImageResource(i == currentPage ? pointResources[0] : pointResources[1]);
        }
    }

    private void scrollToPage(int page) {
        // Clamps to existing pages, with 0 when there are no children; e.g. with 3 pages, a fling
        // past the last asks for page 3 and settles on page 2.
        if (page < 0) {
            page = 0;
        } else if (page > getChildCount() - 1) {
            page = Math.max(getChildCount() - 1, 0);
        }
        currentPage = page;
        // Scrolls from the current scrollX to page * width over 300 ms; computeScroll applies each
        // step, and invalidating there keeps frames coming until the Scroller is done.
        scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, 300);
        invalidate();
        updatePoints();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Children are measured EXACTLY at the group's own size, so every page fills the group
        // whatever its layout params say.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans from i*width to (i+1)*width, e.g. with width 1080 the third page
            // starts at 2160.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        scrollTo(currentPage * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                downX = x;
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // 水平拖动超过 touchSlop 才接管，页面上的按钮仍能点击
                if (Math.abs(x - downX) > touchSlop) {
                    // lastX moves to the point of interception, so the first move in onTouchEvent
                    // does not jump by the slop distance.
                    lastX = x;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                int maxScrollX = Math.max(getChildCount() - 1, 0) * getWidth();
                // Moving the finger left raises scrollX by the same amount, clamped between page 0
                // and the start of the last page, so there is no overscroll.
                int scrollX = (int) (getScrollX() + lastX - x);
                lastX = x;
                scrollTo(Math.min(Math.max(scrollX, 0), maxScrollX), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second; a positive value means the finger moved right, toward the
                // previous page.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                int width = getWidth();
                if (width == 0) {
                    break;
                }
                // A fling turns one page in its direction; a slow release settles on the nearest.
                if (velocityX > minFlingVelocity) {
                    scrollToPage(currentPage - 1);
                } else if (velocityX < -minFlingVelocity) {
                    scrollToPage(currentPage + 1);
                } else {
                    // Rounds to the nearest page: with width 1080, scrollX 600 gives (600 + 540) /
                    // 1080 = 1, while scrollX 500 gives page 0.
                    scrollToPage((getScrollX() + width / 2) / width);
                }
                break;
        }
        return true;
    }
}
