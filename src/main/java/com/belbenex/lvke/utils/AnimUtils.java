package com.belbenex.lvke.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.belbenex.lvke.util.AnimUtil;

/**
 * Animations of the picture strip's items.
 */
public class AnimUtils {

    /**
     * A newly added view grows from fromScale to toScale of its size.
     */
    public static void animateIn(View view, float fromScale, float toScale, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", fromScale, toScale),
                PropertyValuesHolder.ofFloat("scaleY", fromScale, toScale));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Slides a view that was just laid out from its old position (x, y in its parent) to its new
     * one.
     */
    public static void animateMove(View view, float fromX, float toX, float fromY, float toY, long duration) {
        AnimUtil.translate(view, fromX, toX, fromY, toY, duration);
    }
}
