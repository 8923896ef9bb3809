/*
 * Edit field that keeps touch gestures for its own text scrolling while canScroll says it can
 * scroll, and otherwise lets the parent take them. onTouchEvent asks the parent not to intercept
 * on a press, decides again on each move, and releases the parent on lift after performClick.
 */
package com.belbenex.lvke.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

public class LkEditText extends AppCompatEditText
{
	public LkEditText(Context context)
	{
		super(context);
	}

	public LkEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LkEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 是否能够滚动
	 */
	private boolean canScroll(EditText editText)
	{
		int scrollY = editText.getScrollY();
		// The range is the laid-out text height minus the height left for text inside the compound
		// padding; e.g. text 500, view 300 and paddings of 20 and 20 give 500 - 260 = 240.
		int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
		if (scrollRange == 0)
			return false;
		return (scrollY > 0 || scrollY < scrollRange - 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			getParent().requestDisallowInterceptTouchEvent(true);
		else if (action == MotionEvent.ACTION_MOVE)
		{
			if (canScroll(this))
				getParent().requestDisallowInterceptTouchEvent(true);
			else
				getParent().requestDisallowInterceptTouchEvent(false);
		}
		else if (action == MotionEvent.ACTION_UP)
		{
			performClick();
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick()
	{
		return super.performClick();
	}
}
