/*
 * A TextView with a multiply tint on its background while pressed. It adds no-argument
 * setEnabled() and setPressed(), which switch between an untinted enabled state and a tinted
 * disabled state. onTouchEvent leaves the background alone while the view is disabled, so the tint
 * from setPressed() stays until setEnabled() runs.
 */
package com.belbenex.lvke.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class MTextView extends TextView {
    private final ColorFilter tintFilter = new PorterDuffColorFilter(0xffe8e8e8, PorterDuff.Mode.MULTIPLY);

    public MTextView(Context context) {
        super(context);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final Drawable layoutBackground = getBackground();
        // With no background there is nothing to tint, and a disabled view keeps whatever filter
        // setPressed() applied.
        if (layoutBackground == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }

        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                layoutBackground.setColorFilter(tintFilter);
                break;
            case MotionEvent.ACTION_MOVE:
                // Edge coordinates count as outside, so leaving the view drops the tint, and
                // coming back inside does not re-apply it before the next ACTION_DOWN.
                if (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight()) {
                    layoutBackground.setColorFilter(null);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                layoutBackground.setColorFilter(null);
                break;
        }

        setBackgroundDrawable(layoutBackground);
        return super.onTouchEvent(event);
    }

    /**
     * Clears the tint before re-enabling, so the touch handler starts from an untinted background.
     */
    public void setEnabled() {
        final Drawable layoutBackground = getBackground();
        if (layoutBackground != null) {
            layoutBackground.setColorFilter(null);
            setBackgroundDrawable(layoutBackground);
        }
        setEnabled(true);
    }

    /**
     * Tints and then disables; touches cannot clear the tint until setEnabled() is called.
     */
    public void setPressed() {
        final Drawable layoutBackground = getBackground();
        if (layoutBackground != null) {
            layoutBackground.setColorFilter(tintFilter);
            setBackgroundDrawable(layoutBackground);
        }
        setEnabled(false);
    }
}
