/*
 * Button that darkens its background while pressed. onTouchEvent sets a multiply color filter on a
 * press and clears it on release, on cancel, or on a move that leaves the bounds, then re-applies
 * the background. Touches on a disabled button, or on one with no background, go straight to the
 * base handling.
 */
package com.belbenex.lvke.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

public class MButton extends AppCompatButton
{
	private final ColorFilter pressedFilter;

	public MButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		// Multiplying by the light gray 0xFFE8E8E8 scales each color channel to about 91 percent
		// (232 of 255), slightly darkening the background.
		pressedFilter = new PorterDuffColorFilter(0xFFE8E8E8, PorterDuff.Mode.MULTIPLY);
	}

	public MButton(Context context)
	{
		super(context);
		pressedFilter = new PorterDuffColorFilter(0xFFE8E8E8, PorterDuff.Mode.MULTIPLY);
	}

	public MButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		pressedFilter = new PorterDuffColorFilter(0xFFE8E8E8, PorterDuff.Mode.MULTIPLY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Drawable background = getBackground();
		if (background != null && isEnabled())
		{
			float eventX = event.getX();
			float eventY = event.getY();
			int action = event.getAction();
			switch (action)
			{
				case MotionEvent.ACTION_DOWN:
					background.setColorFilter(pressedFilter);
					break;
				case MotionEvent.ACTION_MOVE:
					// The strict comparisons treat a touch exactly on the left or top edge as
					// outside, so such a touch clears the filter.
					if (eventX > 0 && eventX < getWidth() && eventY > 0 && eventY < getHeight())
						break;
					// moved outside the button: fall through and clear the filter
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					background.setColorFilter(null);
					break;
			}
			setBackgroundDrawable(background);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setBackgroundResource(int resid)
	{
		super.setBackgroundResource(resid);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
	}
}
