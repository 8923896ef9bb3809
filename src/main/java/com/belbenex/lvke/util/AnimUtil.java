package com.belbenex.lvke.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Property animations on a view; a duration of 0 sets the end value at once.
 */
public class AnimUtil {

    // 透明度从 from 变到 to
    public static void alpha(View view, float from, float to, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        animator.setDuration(duration);
        animator.start();
    }

    // 把 view 的位置 (x, y，父控件坐标) 从 (fromX, fromY) 移到 (toX, toY)
    public static void translate(View view, float fromX, float toX, float fromY, float toY, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("x", fromX, toX),
                PropertyValuesHolder.ofFloat("y", fromY, toY));
        animator.setDuration(duration);
        animator.start();
    }
}
