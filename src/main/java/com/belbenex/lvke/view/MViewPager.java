/*
 * A horizontal pager that stacks all adapter pages at the same place and moves two of them by
 * their x property instead of scrolling itself. An internal scrollX drives updatePositions: the
 * page left of the boundary follows the finger on top, and the one to its right slides at half
 * speed beneath. dispatchDraw then adds an edge shadow, a darkening over the lower page and
 * optional indicator dots. A drag changes scrollX; on release a target index is chosen and the
 * Scroller, through computeScroll, animates to currentIndex * pageWidth. In loop mode currentIndex
 * is unbounded and is wrapped for display. setAdapter calls populate, which adds and binds pages;
 * in auto-loop mode a handler advances one page every 5 s, and static fields let one registered
 * inner pager win nested drags.
 */
package com.belbenex.lvke.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;

import java.util.ArrayList;

public class MViewPager extends ViewGroup {
    /**
     * Shared by every instance and set through setInnerViewPager. A touch that starts on this
     * pager lets it take horizontal drags at half the usual slop, while other pagers stand back.
     */
    private static MViewPager sInnerPager;
    /**
     * Set on each ACTION_DOWN. Outer pagers see the down first and set it false; then the
     * registered inner pager, if the finger is on it, sets it true for the rest of that gesture.
     */
    private static boolean sNestedScrolling = false;

    private PagerAdapter adapter;
    private MViewPagerTab tabView;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private PageScrollListenerInterface pageScrollListener;

    /**
     * Pages in adapter order; positions in this list are the wrapped page indices.
     */
    private final ArrayList pageViews = new ArrayList();

    /**
     * Last child brought to front by the first block of updatePositions; it is kept so children
     * are reordered only when the page changes.
     */
    private View leftPageView;
    private View rightPageView;

    private Paint leftShadowPaint;
    private Paint shadowPaint;
    private Paint indicatorPaint;

    private float density;
    private float touchDownX;
    private float touchDownY;
    private float lastTouchX;

    /**
     * Unbounded page index: in loop mode it can go below 0 or past pageCount - 1. The scroll
     * target is currentIndex * pageWidth, and the page shown is wrapIndex(currentIndex).
     */
    int currentIndex;
    private int scrollStartX;
    /**
     * Horizontal offset held apart from View.scrollTo; children are moved by updatePositions
     * instead.
     */
    private int scrollX;

    // 没有其他设置，中心绘制范围为(0, tabHeight, pageWidth, pageHeight)
    private int pageWidth;
    private int pageHeight;
    /**
     * Darkened area drawn by dispatchDraw, from the boundary between the two visible pages to the
     * right edge, starting below the tab when there is one.
     */
    private int edgeLeft;
    private int edgeTop;
    private int edgeRight;
    private int edgeBottom;

    /**
     * These sizes are in dp and initPager scales them to pixels; maxVelocityX stays unscaled.
     */
    private int touchSlopX = 8;
    private int maxVelocityX = 8000;
    private int minFlingVelocity = 400;
    private int minFlingDistance = 25;
    /**
     * Number of pages bound on each side of the current one by loadAdjacentPages.
     */
    private int preparePageCount;
    private int pageCount = 0;
    private int shadowAlpha;
    private int shadowWidth = 8;

    private boolean firstLayout = true;
    private boolean autoLoop = false;
    private boolean indicatorEnabled = false;
    private boolean loopMode = false;

    // 自动滑动循环
    boolean firstAutoLoop = true;
    /**
     * Message code for auto-loop ticks. The handler acts on them only while firstAutoLoop is true:
     * a touch clears it and scheduleAutoLoop sets it again.
     */
    int autoLoopMessage = 1;

    @SuppressLint("HandlerLeak")
    Handler handler = new PagerHandler(this);

    /**
     * setAdapter hands this to the adapter, so a change in the adapter's pages repopulates this
     * pager.
     */
    private PageChangeListener pageChangeListener = new DefaultPageChangeListener(this);

    public MViewPager(Context context) {
        super(context);
        initPager(context);
    }

    public MViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager(context);
    }

    public MViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPager(context);
    }

    /**
     * Java % keeps the sign of the index, so negatives are shifted up. With 3 pages, -1 gives -1 +
     * 3 = 2, and -3 gives 0, which stays 0.
     */
    private int wrapIndex(int index) {
        int wrapIndex = index % pageCount;
        if (index < 0 && wrapIndex != 0) {
            wrapIndex += pageCount;
        }
        return wrapIndex;
    }

    private void initPager(Context context) {
        setWillNotDraw(false);
        scroller = new Scroller(context, new DecelerateInterpolator());
        density = App.density;

        // Compound assignment to an int truncates: with density 2.75, touchSlopX 8 becomes 22 and
        // minFlingVelocity 400 becomes 1100.
        touchSlopX *= density;
        minFlingVelocity *= density;
        minFlingDistance *= density;
        shadowWidth *= density;

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 调用animation移动到指定位置
     */
    private static void animateX(Object target, float from, float to) {
        // A zero-duration animator of the x property places the child at once.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "x", from, to);
        objectAnimator.setDuration(0L);
        objectAnimator.start();
    }

    /**
     * 调用scroller移动到指定位置
     */
    final void smoothScrollTo(int duration) {
        final int scrollX = this.scrollX;
        // Example: currentIndex 4, pageWidth 1080 and scrollX 4000 scroll by +320; computeScroll
        // then copies each step into scrollX.
        final int dx = currentIndex * pageWidth - scrollX;
        scroller.startScroll(scrollX, 0, dx, 0, duration);
        invalidate();
    }

    /**
     * 初始化 PagerAdapter 的页面。
     * 将 PageView 添加到布局中并预加载
     */
    final void populate() {
        // 如果没有设置PagerView，就不执行了
        if (adapter.getCount() == 0)
            return;

        // The list is rebuilt on each call, and pageCount comes from the size of getViews(), not
        // from getCount().
        pageViews.clear();
        ArrayList axhtMarkerList = adapter.getViews();
        pageCount = axhtMarkerList.size();


        for (int index = 0; index < pageCount; index++) {
            View childView = (View) axhtMarkerList.get(index);
            ViewParent childViewParent = childView.getParent();
            if (childViewParent != this) {
                // Pages not yet added go in at child index 0, before any child already present. A
                // null params value is replaced in addView by match-parent PagerLayoutParams with
                // isTab false.
                addView(childView, 0, null);
            }
            // Pages added by an earlier populate are listed again too, so pageViews keeps the
            // adapter's page order.
            pageViews.add(childView);
        }

        // 加载当前及预载的 PageView
        loadAdjacentPages();

        // 如果是自动轮播，使PageView进行轮播
        scheduleAutoLoop();
    }


    private void updatePositions() {
        // onPageScrolled
        if (pageScrollListener != null) {
            // Integer division truncates toward zero, so scrollX -300 and 300 both report page 0.
            pageScrollListener.onPageScrolled(scrollX / pageWidth, scrollX);
        }

        // 重新设定中心内容绘制位置
        if (scrollX < 0) {
            // edgeLeft is the right edge of the upper page. With pageWidth 1000, scrollX 2300 is
            // 300 into a page, giving 700 plus padding; scrollX -300 gives 300.
            edgeLeft = Math.abs(scrollX % pageWidth) + getPaddingLeft();
        } else {
            edgeLeft = pageWidth - scrollX % pageWidth + getPaddingLeft();
        }
        edgeTop = getPaddingTop();
        if (tabView != null) {
            edgeTop = tabView.getBottom();
        }
        edgeRight = pageWidth;
        edgeBottom = pageHeight;

        // Places the page right of the boundary, moving at half speed beneath. Example with 3
        // pages, pageWidth 1000 and scrollX 2300: it picks page (2 + 1) % 3 = 0 at x 500 - 150 =
        // 350, sliding from 500 to 0 over one page.
        if (pageCount != 0) {
            // 重设居右侧的子View的显示方式
            int index;
            int offset;
            if (scrollX < 0) {
                // For negative scrollX within the first page width, the division gives 0, so
                // scrollX -300 picks page 0 at x 150.
                index = Math.abs(scrollX / pageWidth % pageCount + pageCount) % pageCount;
                offset = Math.abs(scrollX) % pageWidth / 2;
            } else {
                index = (scrollX / pageWidth + 1) % pageCount;
                offset = pageWidth / 2 - scrollX % pageWidth / 2;
            }

            View childTitleView = (View) pageViews.get(index);
            if (childTitleView != leftPageView) {
                leftPageView = childTitleView;
                bringChildToFront(childTitleView);
            }
            animateX(childTitleView, childTitleView.getLeft(), offset);
        }

        // Places the page left of the boundary so it follows the scroll one to one. When it
        // changes, it is brought to front after the one above and so lies over the half-speed
        // page.
        if (pageCount != 0) {
            // 重设居左侧的子View的显示方式
            int index;
            int offset;
            if (scrollX < 0) {
                // With scrollX -300 and 3 pages this is page 2, the wrapped page before 0, at x
                // -1000 + 300 = -700, so its right edge meets edgeLeft at 300.
                index = Math.abs(scrollX / pageWidth % pageCount + pageCount - 1) % pageCount;
                offset = -pageWidth - scrollX % pageWidth + getPaddingLeft();
            } else {
                // With scrollX 2300 this is page 2 at x -300, the same point the darkening starts
                // from.
                index = scrollX / pageWidth % pageCount;
                offset = -scrollX % pageWidth + getPaddingLeft();
            }

            View childTitleView = (View) pageViews.get(index);
            if (childTitleView != rightPageView) {
                rightPageView = childTitleView;
                bringChildToFront(childTitleView);
            }
            animateX(childTitleView, childTitleView.getLeft(), offset);
        }

        invalidate();
        // Once a scroll comes to rest on a whole page, this binds the pages around it.
        prefetchPages();
    }


    /**
     * 滚动停止在整页时加载相邻页面
     */
    private void prefetchPages() {
        if (pageWidth == 0 || adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Runs only when settled exactly on a page boundary; drag frames and animation frames bind
        // nothing.
        if (scroller.isFinished() && scrollX % pageWidth == 0) {
            loadAdjacentPages();
        }
    }


    /**
     * 加载页面
     */
    private void loadAdjacentPages() {
        // 设定预载页面
        for (int i = 1; i <= preparePageCount; i++) {
            // Binds neighbours on both sides, wrapping, before the current page. Example:
            // currentIndex 0, 3 pages and preparePageCount 1 bind pages 2, 1, then 0.
            int pageIndex = wrapIndex(currentIndex - i);
            this.adapter.bindView((View) pageViews.get(pageIndex), pageIndex);

            pageIndex = wrapIndex(currentIndex + i);
            this.adapter.bindView((View) pageViews.get(pageIndex), pageIndex);
        }
        //设定当前页面
        int pageIndex = getCurrentItem();
        this.adapter.bindView((View) pageViews.get(pageIndex), pageIndex);
    }


    /**
     * 自动滚动
     */
    private void scheduleAutoLoop() {
        if (autoLoop) {
            // 自动轮播
            firstAutoLoop = true;
            // Removing pending ticks first keeps at most one tick queued however often this runs.
            handler.removeMessages(autoLoopMessage);
            handler.sendEmptyMessageDelayed(autoLoopMessage, 5000L);
        }
    }


    public final void clearPageScrollListener() {
        pageScrollListener = null;
    }


    /**
     * 重写添加 view 的方法，对添加的 View 进行检测
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Params of any other kind, null included, are replaced by match-parent defaults, and
        // their values are dropped.
        if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }
        PagerLayoutParams layoutParams = (PagerLayoutParams) params;
        // Tabs are recognised by type; if several are added, tabView keeps the last.
        layoutParams.isTab = child instanceof MViewPagerTab;
        if (layoutParams.isTab) {
            tabView = (MViewPagerTab) child;
        }
        super.addView(child, index, params);
    }

    public final void restartAutoLoop() {
        // Re-posts after 2.5 s, but the handler acts on it only if firstAutoLoop is still true,
        // and this method leaves that flag as it is.
        handler.removeMessages(autoLoopMessage);
        if (autoLoop) {
            handler.sendEmptyMessageDelayed(autoLoopMessage, 2500L);
        }
        prefetchPages();
    }

    /**
     * 重写此方法作为校验使用
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return layoutParams instanceof PagerLayoutParams;
    }


    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each Scroller step updates the offset and re-places the pages.
            scrollX = scroller.getCurrX();
            updatePositions();
        }
    }


    /**
     * 自定义绘制阴影，指示条
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // 绘制边缘阴影
        shadowPaint.setShader(new LinearGradient(this.edgeLeft, this.edgeTop, this.edgeLeft + this.shadowWidth, this.edgeTop, 0x18000000, 0x00000000, Shader.TileMode.REPEAT));
        // Edge shadow: a gradient between two fixed colours over shadowWidth pixels to the right
        // of edgeLeft.
        canvas.drawRect(edgeLeft, edgeTop, edgeLeft + shadowWidth, edgeBottom, shadowPaint);

        // 绘制中心阴影
        shadowAlpha = 96 - (int) (96f / pageWidth * Math.abs(edgeRight - edgeLeft));
        // Alpha falls as the lower page is uncovered. With pageWidth 1000 and edgeLeft 700, 96 -
        // (int) 28.8 = 68; with edgeLeft at 0 it is 96 - 96 = 0.
        leftShadowPaint.setColor(shadowAlpha << 24);// 透明度移到 alpha 通道
        canvas.drawRect(edgeLeft, edgeTop, edgeRight, edgeBottom, leftShadowPaint);

        // 绘制指示条
        if (indicatorEnabled) {
            float pointSize = 2f;
            float pointInterval = 12f;

            // Integer division plus a half step for even counts centres the dots. Four pages give
            // 1.5, with dots at -18, -6, 6 and 18 dp from the middle; three pages give -12, 0 and
            // 12 dp.
            float halfPageCount = pageCount / 2;
            if (pageCount % 2 == 0) {
                halfPageCount -= 0.5f;
            }

            float pointXBegin = (pageWidth / 2) - (halfPageCount * pointInterval * density);
            float pointY = pageHeight - 10 * density;
            float size = pointSize * density;
            int index = getCurrentItem();
            for (int i = 0; i < pageCount; i++) {
                float pointX = pointXBegin + pointInterval * i * density;
                // The current page's dot takes R.color.main; the others are white at alpha 0x80.
                if (i == index) {
                    indicatorPaint.setAlpha(0xc0);
                    indicatorPaint.setColor(getResources().getColor(R.color.main));
                } else {
                    indicatorPaint.setColor(0xffffffff);
                    indicatorPaint.setAlpha(0x80);
                }
                canvas.drawRect(pointX - size, pointY - size, pointX + size, pointY + size, indicatorPaint);
            }
        }
    }


    /**
     * 自定义 LayoutParams
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Both width and height match the parent.
        return new PagerLayoutParams(this);
    }


    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PagerLayoutParams(this, getContext(), attrs);
    }


    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // The given params are not used; every child gets defaults.
        return generateDefaultLayoutParams();
    }


    public PagerAdapter getAdapter() {
        return adapter;
    }


    public int getCurrentItem() {
        // Wraps the unbounded index, so currentIndex 7 with 3 pages reports 1.
        return wrapIndex(currentIndex);
    }


    @Override
    protected void onDetachedFromWindow() {
        // Any pager that detaches drops the static registration. Clearing the two page references
        // makes the next updatePositions bring pages to front again.
        sInnerPager = null;
        leftPageView = null;
        rightPageView = null;
        handler.removeMessages(autoLoopMessage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto-loop restarts on reattach only after pages have been populated.
        if (pageCount != 0) {
            scheduleAutoLoop();
        }
    }

    /**
     * 拦截移动事件，当为水平移动时，拦截事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Both fields are refreshed on every event seen here, so after interception onTouchEvent
        // measures the drag from the intercepting event.
        lastTouchX = event.getX();
        scrollStartX = scrollX;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = lastTouchX;
                touchDownY = event.getY();
                if (sInnerPager == this) {
                    sNestedScrolling = true;
                } else {
                    sNestedScrolling = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(lastTouchX - touchDownX);
                if (sNestedScrolling) {
                    // 嵌套滑动
                    if (sInnerPager == this) {
                        // In nested mode only the registered inner pager takes the drag, at half
                        // the slop and regardless of vertical movement; every other pager returns
                        // false.
                        if (deltaX > 0.5 * touchSlopX) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                            return true;
                        }
                    }
                } else {
                    // 尝试滑动
                    float deltaY = Math.abs(event.getY() - touchDownY);
                    // Example with touchSlopX 22: 30 px across and 10 px down takes the drag,
                    // while 30 across and 40 down leaves it to the children.
                    if ((deltaX > touchSlopX) && (deltaX > deltaY)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

            default:
                break;
        }

        return false;
    }


    /**
     * 在 onMeasure 之后调用
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int padLeft = getPaddingLeft();
        int padTop = getPaddingTop();
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            PagerLayoutParams layoutParams = (PagerLayoutParams) childView.getLayoutParams();
            if (layoutParams != null) {
                int right = childView.getMeasuredWidth() + padLeft;
                int bottom = childView.getMeasuredHeight() + padTop;
                childView.layout(padLeft, padTop, right, bottom);
                if (layoutParams.isTab) {
                    // Children after a tab in child order start below it; children before it start
                    // at the top padding.
                    padTop = bottom;
                }
            }
        }

        if (firstLayout) {
            // On the first layout this scrolls to the initial currentIndex, now that pageWidth is
            // known.
            setCurrentItem(currentIndex);
            if (pageScrollListener != null) {
                pageScrollListener.onPageScrolled(scrollX / pageWidth, scrollX);
            }
        }
        firstLayout = false;
    }


    /**
     * 测量 PagerView 及其子控件的大小，
     * Tab 的高度固定为 40dp，其余子控件占用剩余高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 获取当前绘制宽高
        pageWidth = getMeasuredWidth();
        pageHeight = getMeasuredHeight();
        int paddingLeftRight = getPaddingLeft() + getPaddingRight();
        int paddingTopBottom = getPaddingTop() + getPaddingBottom();
        int viewWidth = pageWidth - paddingLeftRight;
        int viewHeight = pageHeight - paddingTopBottom;
        int widthSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);

        // 测量每个子控件的尺寸
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            PagerLayoutParams layoutParams = (PagerLayoutParams) childView.getLayoutParams();
            if (layoutParams != null) {
                int heightSpec;
                if (layoutParams.isTab) {
                    int tabHeight = (int) (40 * App.density);
                    heightSpec = MeasureSpec.makeMeasureSpec(tabHeight, MeasureSpec.EXACTLY);
                    // Only children measured after the tab get the reduced height. Example: with
                    // 800 px and an 80 px tab, later children are 720 px and earlier ones 800.
                    viewHeight -= tabHeight;
                } else {
                    heightSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
                }
                childView.measure(widthSpec, heightSpec);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps ancestors from taking the gesture while this pager handles it; the hold is
        // released on up or cancel.
        getParent().requestDisallowInterceptTouchEvent(true);

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        // Any touch stops a running settle and pauses auto-loop until scheduleAutoLoop runs on
        // release.
        scroller.abortAnimation();
        firstAutoLoop = false;
        handler.removeMessages(autoLoopMessage);

        float eventX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrollStartX = scrollX;
                lastTouchX = event.getX();
                if (pageScrollListener != null) {
                    pageScrollListener.onPageScrolled(scrollX / pageWidth, scrollX);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                eventX = event.getX();
                // lastTouchX is not advanced on moves, so the offset is always measured from where
                // the drag began.
                float offectX = lastTouchX - eventX;
                int x = (int) (scrollStartX + offectX);
                // Without loop mode the offset is kept between the first and the last page.
                if (!loopMode) {
                    if (x <= 0)
                        x = 0;
                    if (x >= (pageCount - 1) * pageWidth)
                        x = (pageCount - 1) * pageWidth;
                }
                scrollX = x;
                updatePositions();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxVelocityX);
                float velocityX = velocityTracker.getXVelocity();
                if (pageCount != 0) {
                    // A positive distance means the content was dragged right, so scrollX fell. A
                    // fling counts only when the velocity points the same way, and then it moves
                    // exactly one page from the start index; negative velocity goes forward.
                    int distance = scrollStartX - scrollX;
                    if ((Math.abs(velocityX) > minFlingVelocity) && (Math.abs(distance) > minFlingDistance)) {
                        if (((distance * velocityX) > 0)) {
                            currentIndex = velocityX < 0 ? currentIndex + 1 : currentIndex - 1;
                        }
                    } else {
                        // Rounds half away from zero: with pageWidth 1000, scrollX 2600 gives
                        // (int) 3.1 = 3, -400 gives (int) -0.9 = 0, and -600 gives -1.
                        eventX = scrollX < 0 ? -0.5f : 0.5f;
                        currentIndex = (int) (((float) scrollX / pageWidth) + eventX);
                    }

                    if (!loopMode) {
                        if (currentIndex < 0) {
                            currentIndex = 0;
                        } else if (currentIndex >= pageCount) {
                            currentIndex = pageCount - 1;
                        }
                    }

                    smoothScrollTo(350);
                    // Auto-loop resumes 5 s after release.
                    scheduleAutoLoop();
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }


    public void setAdapter(PagerAdapter viewPagerAdapter) {
        adapter = viewPagerAdapter;
        // populate runs at once, so setPreparePageCount has to come before this call to affect the
        // first binding.
        adapter.changeListener = pageChangeListener;
        populate();
    }


    public void setAutoLoop(boolean isAutoLoop) {
        autoLoop = isAutoLoop;
        // Turning auto-loop on forces loop mode, so the growing index is not clamped on release.
        // Turning it off leaves loop mode as it was, and nothing is scheduled here.
        if (isAutoLoop) {
            loopMode = isAutoLoop;
        }
    }


    public void setCurrentItem(int index) {
        if (pageCount != 0) {
            // Stays in the current lap: currentIndex 7 with 3 pages and index 0 gives 7 - (1 - 0)
            // = 6, which wraps to page 0 without scrolling back over earlier laps.
            currentIndex = currentIndex - (currentIndex % pageCount - index);
            smoothScrollTo(350);
        }
    }


    public void setIndicatorPointEnabled(boolean enabled) {
        indicatorEnabled = enabled;
    }


    public void setInnerViewPager(MViewPager mViewPager) {
        // Writes the static field, so the registration holds for every pager.
        sInnerPager = mViewPager;
    }


    public void setLoopMode(boolean loop) {
        loopMode = loop;
    }


    public void setOnPageScrollListener(PageScrollListenerInterface listener) {
        pageScrollListener = listener;
    }


    public void setPreparePageCount(int count) {
        preparePageCount = count;
    }


    /**
     * Auto-loop tick: turns to the next page unless a finger is on the pager, then schedules the
     * next tick.
     */
    static class PagerHandler extends Handler {
        private final MViewPager pager;

        PagerHandler(MViewPager pager) {
            // Ticks run on the main thread, in turn with touch handling.
            super(Looper.getMainLooper());
            this.pager = pager;
        }

        @Override
        public void handleMessage(Message msg) {
            // Once a touch clears firstAutoLoop, the next tick neither moves nor re-posts, so the
            // chain starts again only from scheduleAutoLoop.
            if (msg.what == pager.autoLoopMessage && pager.firstAutoLoop) {
                // The index grows without bound and smoothScrollTo scrolls to it; getCurrentItem
                // wraps it.
                pager.currentIndex++;
                pager.smoothScrollTo(350);
                sendEmptyMessageDelayed(pager.autoLoopMessage, 5000L);
            }
        }
    }

    /**
     * The adapter's pages changed: lay them out again.
     */
    static class DefaultPageChangeListener implements PageChangeListener {
        private final MViewPager pager;

        DefaultPageChangeListener(MViewPager pager) {
            this.pager = pager;
        }

        @Override
        public void onPageChanged() {
            // populate rebuilds the page list and binds pages again; requestLayout then measures
            // and places any new children.
            pager.populate();
            pager.requestLayout();
        }
    }

    /**
     * Both constructors ignore the pager argument. isTab is set only by addView and is never read
     * from XML attributes.
     */
    static class PagerLayoutParams extends ViewGroup.LayoutParams {
        /**
         * The child is the tab strip (MViewPagerTab), which sits above the pages.
         */
        boolean isTab;

        PagerLayoutParams(MViewPager pager) {
            super(MATCH_PARENT, MATCH_PARENT);
        }

        PagerLayoutParams(MViewPager pager, Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
