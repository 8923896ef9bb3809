// Stand-in for FancyButtons' FancyButton: a plain TextView button whose fill colour and border are
// drawn by one GradientDrawable; no icons, no ripple.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Extends TextView here, whereas the library's FancyButton is a LinearLayout wrapping separate
 * icon and text views.
 */
public class FancyButton extends TextView {

    private int backgroundColor;
    private int borderColor;
    private int borderWidth;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // 布局里给的纯色背景作为初始填充色
        Drawable bg = getBackground();
        if (bg instanceof ColorDrawable) {
            backgroundColor = ((ColorDrawable) bg).getColor();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        applyBackground();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        applyBackground();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        applyBackground();
    }

    private void applyBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        if (borderWidth > 0) {
            drawable.setStroke(borderWidth, borderColor);
        }
        setBackground(drawable);
    }
}
