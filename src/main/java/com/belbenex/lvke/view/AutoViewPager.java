/*
 * Pages a ViewPager forward by one item after a delay and pauses this while the user touches it.
 * startAutoScroll posts autoScrollTask on the handler once. dispatchTouchEvent cancels it on a
 * press and posts it again on release, cancel or an outside touch, so the delay restarts after
 * each touch.
 */
package com.belbenex.lvke.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class AutoViewPager extends ViewPager
{
	private final Handler handler = new Handler();
	private int delayTime = 5000;
	/**
	 * Advances one page per run and does not post itself again, so each startAutoScroll call
	 * yields at most one page change.
	 */
	private final Runnable autoScrollTask = new Runnable()
	{
		public void run()
		{
			AutoViewPager.this.setCurrentItem(AutoViewPager.this.getCurrentItem() + 1);
		}
	};

	public AutoViewPager(Context paramContext)
	{
		super(paramContext);
	}

	public AutoViewPager(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
	}

	public void startAutoScroll()
	{
		this.handler.removeCallbacks(this.autoScrollTask);
		this.handler.postDelayed(this.autoScrollTask, getDelayTime());
	}

	public void stopAutoScroll()
	{
		this.handler.removeCallbacks(this.autoScrollTask);
	}

	public boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
	{
		switch (paramMotionEvent.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				stopAutoScroll();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
				startAutoScroll();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
		}
		return super.dispatchTouchEvent(paramMotionEvent);
	}

	public int getDelayTime()
	{
		return this.delayTime;
	}

	public void setDelayTime(int paramInt)
	{
		this.delayTime = paramInt;
	}
}
