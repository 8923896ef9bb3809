/*
 * Wraps a list view, supplied by a subclass, with pull-to-refresh at the top and pull-to-load at
 * the bottom. Children keep a fixed order: the list at index 0, a thin top fading-edge view at
 * index 1, then the optional header and footer, which are laid out just above and just below the
 * visible area. When the list is at an edge and the finger moves past it, touches are intercepted
 * and the whole group is moved with scrollTo at half the finger speed. Releasing beyond the header
 * or footer height calls OnRefreshListener.onRefresh, and the Scroller then animates so that view
 * stays in sight; scrollToTopDelayed later slides it away. Subclasses provide the list and the
 * pull, release and hint texts.
 */
package com.belbenex.lvke.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.belbenex.lvke.R;
import com.belbenex.lvke.app.App;
import com.belbenex.lvke.image.ImageLoader;

public abstract class PullRefreshBaseView extends ViewGroup {
    protected OnRefreshListener refreshListener;

    protected AbsListView listView;
    private View fadingEdgeView;
    /**
     * headerHeight and footerHeight are read from the measured views in onMeasure and stay 0 until
     * then.
     */
    private int headerHeight;
    private View headerView;
    private int footerHeight;
    private View footerView;
    protected BaseAdapter adapter;
    protected ImageLoader imageLoader;

    /**
     * In state, 1 means a header refresh is running and 2 a footer load; ScrollToTopRunnable sets
     * it back to 0, and isState reads it.
     */
    private final int stateNormal = 0;
    private final int statePulling = 1;
    private final int stateRefreshing = 2;
    private final int stateNone = -1;
    int state = 0;

    Scroller scroller;
    /**
     * Milliseconds, used both for the settle animations and as the delay in scrollToTopDelayed.
     */
    int scrollDuration = 750;

    private OnRollTopMenuListener rollTopListener;

    private boolean atBottom = false;
    private boolean atTop = false;
    private boolean pullingDown = false;
    /**
     * Set when startRefresh is called before the header has a measured height, so that onLayout
     * can retry.
     */
    private boolean pendingRefresh = false;
    private AbsListView.OnScrollListener scrollListener = new ScrollListener(this);
    /**
     * The finger must travel 8 dp from the down point before a pull counts.
     */
    private int touchSlop = (int) (8 * App.density);
    private boolean dragging = false;
    /**
     * True until a drag's first event is handled; that event fixes the pull direction for the
     * whole drag.
     */
    private boolean firstMove = true;

    private float touchDownY, lastTouchY;
    /**
     * Last hint code set by setEnded, setFailed or setSuccessed; resetState clears it to 0.
     */
    int hintState;

    public PullRefreshBaseView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public PullRefreshBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public PullRefreshBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        scroller = new Scroller(context);
        listView = createListView(context, attrs, defStyle);
        listView.setOnScrollListener(scrollListener);
        addView(listView);

        fadingEdgeView = new View(context);
        fadingEdgeView.setBackgroundResource(R.drawable.top_fading_edge);
        fadingEdgeView.setVisibility(View.INVISIBLE);
        // Added as child index 1, 2 dp high and hidden until the list scrolls away from its top.
        addView(fadingEdgeView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (2 * App.density)));
    }

    protected abstract AbsListView createListView(Context context, AttributeSet attrs, int defStyle);

    public final void scrollToTopDelayed() {
        // Waits scrollDuration before the slide starts, and the slide takes another
        // scrollDuration: 750 ms plus 750 ms by default.
        postDelayed(new ScrollToTopRunnable(this), scrollDuration);
    }

    public final void smoothScrollToPosition(int position) {
        listView.smoothScrollToPosition(position);
    }

    public final void setHeaderView(View header) {
        if (header != null) {
            headerView = header;
            bindHeaderOrFooter(true, header);
            addView(header);
        }
    }

    protected abstract void bindHeaderOrFooter(boolean isHeader, View view);

    public final boolean isState(boolean isHeader) {
        // With isHeader it reports whether a header refresh is running; otherwise whether a footer
        // load is running.
        return isHeader ? state == statePulling : state == stateRefreshing;
    }

    public final View getChildAtPosition(int position) {
        return listView.getChildAt(position);
    }

    public final void resetState() {
        hintState = 0;
    }

    public final void setFooterView(View footer) {
        if (footer != null) {
            footerView = footer;
            bindHeaderOrFooter(false, footer);
            addView(footer);
        }
    }

    public final void startRefresh() {
        pendingRefresh = true;
        // headerHeight 0 means the header has not been measured yet; pendingRefresh then stays
        // true and onLayout calls this again.
        if (headerView != null && headerHeight != 0) {
            pendingRefresh = false;
            scroller.forceFinished(true);
            // Shows the header at once, without animation, after cancelling any running scroll.
            scrollTo(0, -headerHeight);
            invalidate();
            state = statePulling;
            setRefreshText(true);
            if (refreshListener != null) {
                refreshListener.onRefresh(true);
            }
        }
    }

    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // While the Scroller moves the group, a TabList adapter is given scroll state 0 on
            // every frame.
            if (adapter instanceof TabList) {
                ((TabList) adapter).setScrollState(0);
            }
            // A negative Y exposes the header above the list, and a positive Y exposes the footer
            // below it.
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    public ListAdapter getAdapter() {
        return listView.getAdapter();
    }

    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    public int getLastVisiblePosition() {
        return listView.getLastVisiblePosition();
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        // The top edge only matters when there is a header to pull or a roll-top listener to
        // notify.
        if (rollTopListener != null || headerView != null) {
            int count = listView.getCount();
            if (count == 0) {
                atTop = false;
            } else {
                // The list is at its top when the first item is visible and flush with the top
                // edge; an empty list never counts.
                atTop = (listView.getFirstVisiblePosition() == 0)
                        && (listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == 0);
            }
        } else {
            atTop = false;
        }
        if (footerView != null) {
            int count = listView.getCount();
            if (count == 0) {
                atBottom = false;
            } else {
                // The list is at its bottom when the last item is visible and its bottom lies
                // within the list height.
                atBottom = (listView.getLastVisiblePosition() == count - 1)
                        && (listView.getChildAt(listView.getChildCount() - 1) != null
                        && listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight());
            }
        } else {
            atBottom = false;
        }
        if (state == stateNone && atBottom && rollTopListener == null) {
            return false;
        }

        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                touchDownY = y;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves shorter than touchSlop from the down point are left to the list.
                if (Math.abs(y - touchDownY) < touchSlop) {
                    break;
                }
                // Intercepts only an outward drag at an edge, down at the top or up at the bottom,
                // and asks the parent not to intercept so the gesture stays here.
                if ((atTop && y - lastTouchY > 0) || (atBottom && y - lastTouchY < 0)) {
                    lastTouchY = y;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    dragging = true;
                    result = true;
                } else {
                    // Any other move past the slop asks the roll-top listener to hide its menu.
                    if (rollTopListener != null) {
                        rollTopListener.hideMenu();
                    }
                }
                break;
            default:
                // On up, cancel and other actions the parent may intercept again.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return result;
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Completes a startRefresh call that was made before the header had a height.
        if (pendingRefresh && headerView != null && headerHeight != 0) {
            pendingRefresh = false;
            startRefresh();
        }
        int width = getMeasuredWidth();
        int count = getChildCount();
        // Only the list and the fading edge are laid out from the top; the loop stops after index
        // 1.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(0, 0, width, child.getMeasuredHeight());

            // 只布局列表和顶部渐变阴影，头部和尾部单独布局
            if (i == 1) {
                break;
            }
        }

        int height = getMeasuredHeight();
        if (headerView != null) {
            // The header sits in the negative space above the top edge and shows only when scrollY
            // is negative.
            headerView.layout(0, -headerHeight, width, 0);
        }
        if (footerView != null) {
            // The footer sits just below the bottom edge and shows only when scrollY is positive.
            footerView.layout(0, height, width, height + footerHeight);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The list gets the full height, and every other child is measured at exactly its
            // LayoutParams height, such as 2 dp for the fading edge.
            int childHeightSpec = MeasureSpec.makeMeasureSpec(i == 0 ? getMeasuredHeight() : child.getLayoutParams().height, MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
        }
        if (headerView != null) {
            headerHeight = headerView.getMeasuredHeight();
        }
        if (footerView != null) {
            footerHeight = footerView.getMeasuredHeight();
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Only handles gestures that onInterceptTouchEvent has taken over.
        if (!dragging) {
            return false;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        float y = ev.getY();

        // A drag counts as pulling down only if it is at the top and moving down; anything else is
        // treated as a pull from the bottom.
        if (firstMove) {
            firstMove = false;
            if (atTop && y - lastTouchY > 0) {
                pullingDown = true;
            } else {
                pullingDown = false;
            }
        }
        int scrollY = getScrollY();
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Half of the finger movement becomes scroll: a 60 px move down from scrollY 0 gives
            // toY -30.
            int toY = (int) (scrollY + (lastTouchY - y) / 2);
            lastTouchY = y;
            if (atTop && pullingDown) {
                // A header pull cannot scroll past 0 into the footer side.
                if (toY > 0) {
                    toY = 0;
                }
                scrollTo(0, toY);
                if (state != statePulling) {
                    // Past headerHeight setUpText is shown, otherwise setPullText; neither is
                    // called while a refresh is running.
                    if (Math.abs(toY) > headerHeight) {
                        setUpText(true);
                    } else {
                        setPullText(true);
                    }
                }
            }
            if (atBottom && !pullingDown) {
                // Mirror of the header case, clamped so a footer pull cannot go above 0.
                if (toY < 0) {
                    toY = 0;
                }
                scrollTo(0, toY);
                if (state != stateRefreshing) {
                    if (toY > footerHeight) {
                        setUpText(false);
                    } else {
                        setPullText(false);
                    }
                }
            }
            invalidate();
            return true;
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            firstMove = true;
            getParent().requestDisallowInterceptTouchEvent(false);
            // scrollY is the position before this up event.
            if (scrollY < 0) {
                // A release past the header height starts a refresh unless one is running and
                // settles at -headerHeight: headerHeight 150 and scrollY -240 give dy 90.
                if (headerView != null && Math.abs(scrollY) > headerHeight) {
                    if (state != statePulling) {
                        state = statePulling;
                        setRefreshText(true);
                        if (refreshListener != null) {
                            refreshListener.onRefresh(true);
                        }
                    }
                    scroller.startScroll(0, scrollY, 0, Math.abs(headerHeight + scrollY), scrollDuration);
                } else {
                    // A short pull returns to 0; a pull of more than 24 dp also asks the roll-top
                    // listener to show its menu.
                    scroller.startScroll(0, scrollY, 0, Math.abs(scrollY), scrollDuration);
                    if (rollTopListener != null && Math.abs(scrollY) > 24 * App.density) {
                        rollTopListener.showMenu();
                    }
                }
            } else if (scrollY > 0) {
                // A release past the footer height settles at footerHeight: footerHeight 120 and
                // scrollY 200 give dy -80.
                if (footerView != null && scrollY > footerHeight) {
                    if (state != stateRefreshing) {
                        state = stateRefreshing;
                        setRefreshText(false);
                        if (refreshListener != null) {
                            refreshListener.onRefresh(false);
                        }
                    }
                    scroller.startScroll(0, scrollY, 0, footerHeight - scrollY, scrollDuration);
                } else {
                    scroller.startScroll(0, scrollY, 0, -scrollY, scrollDuration);
                }
            }
            invalidate();
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return true;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public void setEnded() {
        // Hint codes passed to setHintText are -1 for ended, 0 for failed and 1 for succeeded.
        setHintText(-1, false);
        hintState = -1;
    }

    public void setFailed(boolean fast) {
        setHintText(0, fast);
        hintState = 0;
    }

    protected abstract void setHintText(int i, boolean fast);

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        listView.setOnItemClickListener(itemClickListener);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOnRollTopMenuListener(OnRollTopMenuListener rollTopListener) {
        this.rollTopListener = rollTopListener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        // AbsListView keeps a single scroll listener, so this replaces the internal ScrollListener
        // along with its fading-edge and TabList updates.
        listView.setOnScrollListener(scrollListener);
    }

    protected abstract void setPullText(boolean isHeader);

    protected abstract void setRefreshText(boolean isHeader);

    public void setSelection(int position) {
        listView.setSelection(position);
        if (fadingEdgeView != null) {
            // Shown right after a jump without waiting for a scroll callback.
            fadingEdgeView.setVisibility(View.VISIBLE);
        }
    }

    public void setSuccessed(boolean fast) {
        setHintText(1, fast);
        hintState = 0;
    }

    protected void setTopFadingEdgeVisibility(int firstVisibleItem) {
        if (fadingEdgeView != null) {
            // Hidden for a negative index; at item 0 shown only when the first row is partly
            // scrolled out; shown for any later item.
            if (firstVisibleItem < 0) {
                fadingEdgeView.setVisibility(View.INVISIBLE);
            } else if (firstVisibleItem == 0) {
                View view = listView.getChildAt(0);
                if (view == null || view.getTop() == 0) {
                    fadingEdgeView.setVisibility(View.INVISIBLE);
                } else {
                    fadingEdgeView.setVisibility(View.VISIBLE);
                }
            } else {
                fadingEdgeView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected abstract void setUpText(boolean isHeader);

    /**
     * Shows the fading edge once the list has moved, and tells a TabList adapter the scroll state.
     */
    static class ScrollListener implements AbsListView.OnScrollListener {
        private final PullRefreshBaseView view;

        ScrollListener(PullRefreshBaseView view) {
            this.view = view;
        }

        public void onScrollStateChanged(AbsListView listView, int scrollState) {
            if (view.adapter instanceof TabList) {
                ((TabList) view.adapter).setScrollState(scrollState);
            }
        }

        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Runs as the list moves, keeping the fading edge in step with the first visible row.
            view.setTopFadingEdgeVisibility(firstVisibleItem);
        }
    }

    /**
     * Hides the header or footer again once a refresh or load is over; the next pull may start one.
     */
    static class ScrollToTopRunnable implements Runnable {
        private final PullRefreshBaseView view;

        ScrollToTopRunnable(PullRefreshBaseView view) {
            this.view = view;
        }

        public void run() {
            // -1 is kept; any other state goes back to 0, so the next release past the header or
            // footer can start a new refresh.
            if (view.state != -1) {
                view.state = 0;
            }
            // Animates from the current scroll back to 0, hiding the header or footer.
            view.scroller.startScroll(0, view.getScrollY(), 0, -view.getScrollY(), view.scrollDuration);
            view.invalidate();
        }
    }
}
