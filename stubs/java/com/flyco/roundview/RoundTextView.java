// Stand-in for FlycoRoundView's RoundTextView: a plain TextView whose solid layout background is
// redrawn with rounded corners; no stroke or pressed colours.
package com.flyco.roundview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class RoundTextView extends TextView {

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() instanceof ColorDrawable) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(((ColorDrawable) getBackground()).getColor());
            // 圆角 4dp
            drawable.setCornerRadius(4 * getResources().getDisplayMetrics().density);
            setBackground(drawable);
        }
    }
}
