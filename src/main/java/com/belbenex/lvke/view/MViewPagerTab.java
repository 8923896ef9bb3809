/*
 * Draws a tab strip that must sit directly inside an MViewPager and follows its scrolling. Each
 * TextView child is styled, stored in tabViews in the order it was added and tagged with that
 * order, so clicking a tab sends the pager to that page. On attach it registers a
 * PageScrollListener with the parent pager. Each scroll callback moves the indicator between tab
 * bounds, recolors the tab text and invalidates, so dispatchDraw paints the underline and
 * indicator over the children. Measurement and layout give the strip the full screen width and a
 * fixed height, and place at most three tabs.
 */
package com.belbenex.lvke.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.belbenex.lvke.R;

import java.util.ArrayList;

public class MViewPagerTab extends ViewGroup {
	/**
	 * Set while attached to a parent MViewPager and cleared on detach; both listeners check it for
	 * null before use.
	 */
	MViewPager viewPager;

	/**
	 * Width of the display in pixels, not of this view; measurement, layout and the underline all
	 * use it.
	 */
	int screenWidth;

	/**
	 * Number of entries in tabViews, refreshed on every addView call.
	 */
	int tabCount;
	private int tabHeight;
	private float density;

	private int minTabWidth;
	private int tabTextSize = 16;
	int tabTextColor = 0xFF6A6A6A;

	/**
	 * indicatorLeft and indicatorRight hold the indicator's horizontal pixel bounds; both stay 0
	 * until the first page scroll callback, so until then the indicator has no width.
	 */
	int indicatorLeft;
	private int indicatorTop;
	private int indicatorBottom;
	int indicatorRight;

	private int underlineHeight;
	private int indicatorHeight;
	private int underlineColor = 0xFFCACACA;
	int indicatorColor = 0xFF449A20;
	private Paint underlinePaint = new Paint();
	private Paint indicatorPaint = new Paint();

	/**
	 * TextView tabs in the order they were added; a tab's position here is its page index.
	 */
	ArrayList tabViews = new ArrayList();
	/**
	 * Both listeners keep a reference to this view and read its package-private fields directly.
	 */
	private OnClickListener tabClickListener = new TabClickListener(this);
	private PageScrollListenerInterface pageScrollListener = new PageScrollListener(this);

	public MViewPagerTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MViewPagerTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MViewPagerTab(Context context) {
		super(context);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		screenWidth = dm.widthPixels;
		// Sizes are given in dp and converted to pixels: at density 3 the strip is 120 px high,
		// tabs are at least 168 px wide and the indicator is 6 px tall.
		tabHeight = (int) (40 * density);
		minTabWidth = (int) (56 * density);
		indicatorColor = getResources().getColor(R.color.main);
		indicatorPaint.setColor(indicatorColor);
		underlinePaint.setColor(underlineColor);
		indicatorHeight = (int) (2 * density);
		underlineHeight = 1;
		// The indicator fills the bottom indicatorHeight pixels of the strip; at density 3 it
		// spans y 114 to 120.
		indicatorTop = tabHeight - indicatorHeight;
		indicatorBottom = tabHeight;
	}

	// 得到该ViewPagerTab的所有Tab
	@Override
	public void addView(View v, int index, LayoutParams params) {
		// Only TextViews are kept; any other view is not added as a child at all.
		if (v instanceof TextView) {
			TextView tab = (TextView) v;
			tab.setTypeface(Typeface.MONOSPACE);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tabTextSize);
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(tabTextColor);
			tab.setOnClickListener(tabClickListener);
			tabViews.add(tab);
			// The tag is the position in tabViews, not the child index passed in; TabClickListener
			// turns it into the page to show.
			tab.setTag(tabViews.size() - 1);
			super.addView(tab, index, params);
		}
		// Runs even for rejected views, but the count only changes when a TextView was added.
		tabCount = tabViews.size();
	}

	// 绘制底部线条和指示条
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the underline and indicator end up on top of the tabs.
		super.dispatchDraw(canvas);
		// The underline is a 1 px line along the bottom of the strip across the full screen width;
		// the indicator is then drawn over it.
		canvas.drawRect(0, tabHeight - underlineHeight, screenWidth,
				tabHeight, underlinePaint);
		canvas.drawRect(indicatorLeft, indicatorTop, indicatorRight,
				indicatorBottom, indicatorPaint);
	}

	// 把View绑定到ViewPager上的时候自动向ViewPager注册一个页面滚动监听
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewParent viewParent = getParent();
		if (viewParent instanceof MViewPager) {
			viewPager = (MViewPager) viewParent;
			viewPager.setOnPageScrollListener(pageScrollListener);
		} else {
			throw new IllegalStateException("MViewPagerTab must be a "
					+ "direct child of a MViewPager.");
		}
	}

	// 当该View从ViewPager中移除的时候，取消对ViewPager的注册
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (viewPager != null) {
			// Removes the listener registered on attach and drops the pager reference, so clicks
			// that arrive after detach do nothing.
			viewPager.clearPageScrollListener();
			viewPager = null;
		}
	}

	// 对每个孩子的位置进行布局
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only tabs 0, 1 and 2 are placed: the first flush left, the second centered on the
		// screen, the third flush right; later tabs get no layout call.
		for (int i = 0; i < tabCount; i++) {
			View tabView = (View) tabViews.get(i);
			if (i == 0) {
				tabView.layout(0, 0, tabView.getMeasuredWidth(), tabHeight);
			} else if (i == 1) {
				// Example: on a 1080 px screen, a 240 px tab gets left 540 - 120 = 420.
				int left = screenWidth / 2 - tabView.getMeasuredWidth() / 2;
				tabView.layout(left, 0, left + tabView.getMeasuredWidth(),
						tabHeight);
			} else if (i == 2) {
				tabView.layout(screenWidth - tabView.getMeasuredWidth(), 0,
						screenWidth, tabHeight);
			}
		}
	}

	// 对每个孩子进行measure操作
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The strip always takes the screen width and the fixed tab height, whatever the parent's
		// measure specs ask for.
		setMeasuredDimension(screenWidth, tabHeight);
		for (int i = 0; i < tabCount; i++) {
			View tabView = (View) tabViews.get(i);
			// Every entry in tabViews is a TextView because addView keeps only those, so this cast
			// holds.
			TextView tab = (TextView) tabView;
			// Each character adds one text-size square to the width: at density 2, "Home" gives
			// 112 + 4 * 2 * 16 = 240 px.
			int width = (int) (minTabWidth + tab.getText().length()
					* density * tabTextSize);
			tabView.measure(MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					tabHeight, MeasureSpec.EXACTLY));
		}
	}


	// 点击 Tab 翻到对应的页面
	static class TabClickListener implements OnClickListener {
		private final MViewPagerTab tab;

		TabClickListener(MViewPagerTab tab) {
			this.tab = tab;
		}

		@Override
		public void onClick(View v) {
			if (tab.viewPager != null) {
				tab.viewPager.setCurrentItem((Integer) v.getTag());
			}
		}
	}

	// 页面滚动时指示条跟随移动，当前页的 Tab 文字用指示条颜色
	static class PageScrollListener implements PageScrollListenerInterface {
		private final MViewPagerTab tab;

		PageScrollListener(MViewPagerTab tab) {
			this.tab = tab;
		}

		@Override
		public void onPageScrolled(int page, int scrollX) {
			// Callbacks can arrive before the pager has a width; zero width or no tabs skips the
			// update and guards the division below.
			int pageWidth = tab.viewPager == null ? 0 : tab.viewPager.getWidth();
			if (tab.tabCount == 0 || pageWidth == 0) {
				return;
			}
			// The position in pages, kept within the tabs: scrollX 1620 at width 1080 is 1.5, so
			// the indicator sits halfway between tab 1 and tab 2.
			float position = Math.max(0f, Math.min((float) scrollX / pageWidth, tab.tabCount - 1));
			// index is the tab the indicator is leaving and fraction is how far it has moved
			// toward the next one.
			int index = (int) position;
			float fraction = position - index;
			View from = (View) tab.tabViews.get(index);
			// At the last tab, to equals from, so the indicator stays on it.
			View to = (View) tab.tabViews.get(Math.min(index + 1, tab.tabCount - 1));
			// Each edge is interpolated linearly: moving from left 0 to the next tab's left 400 at
			// fraction 0.25 gives indicatorLeft 100.
			tab.indicatorLeft = (int) (from.getLeft() + (to.getLeft() - from.getLeft()) * fraction);
			tab.indicatorRight = (int) (from.getRight() + (to.getRight() - from.getRight()) * fraction);
			// Math.round picks the nearer tab and rounds 0.5 up: position 1.5 highlights tab 2,
			// and position 1.4 highlights tab 1.
			int current = Math.round(position);
			for (int i = 0; i < tab.tabCount; i++) {
				((TextView) tab.tabViews.get(i)).setTextColor(i == current ? tab.indicatorColor : tab.tabTextColor);
			}
			// Invalidating makes dispatchDraw repaint the indicator at its new bounds.
			tab.invalidate();
		}
	}
}
