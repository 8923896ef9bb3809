/*
 * A RelativeLayout that tints its background with a fixed multiply colour filter while a finger is
 * down on it, and keeps the tint while it is disabled. The touch handler and setEnabled share one
 * filter instance. Both hand the same drawable back to setBackgroundDrawable after changing it.
 */
package com.belbenex.lvke.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MRelativeLayout extends RelativeLayout {
    /**
     * One filter serves both the pressed and the disabled look; passing null instead removes the
     * tint.
     */
    private final ColorFilter tintFilter = new PorterDuffColorFilter(0xffe8e8e8, PorterDuff.Mode.MULTIPLY);

    public MRelativeLayout(Context context) {
        super(context);
    }

    public MRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final Drawable layoutBackground = getBackground();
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
                // Coordinates on the edge count as outside, so dragging off the layout drops the
                // tint; moving back inside does not restore it until the next ACTION_DOWN.
                if (x <= 0 || x >= getWidth() || y <= 0 || y >= getHeight()) {
                    layoutBackground.setColorFilter(null);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                layoutBackground.setColorFilter(null);
                break;
        }

        // The filter was changed on the drawable in place; setting it again as the background
        // makes the view pick up the change.
        setBackgroundDrawable(layoutBackground);
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        final Drawable layoutBackground = getBackground();
        if (layoutBackground != null) {
            if (enabled)
                layoutBackground.setColorFilter(null);
            else
                layoutBackground.setColorFilter(tintFilter);
        }
        setBackgroundDrawable(layoutBackground);
    }
}
