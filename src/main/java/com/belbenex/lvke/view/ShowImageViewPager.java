package com.belbenex.lvke.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the picture viewer. While the current picture is zoomed in, a horizontal drag pans the
 * picture; the pager takes the drag only once the picture's edge in that direction is reached.
 */
public class ShowImageViewPager extends ViewPager {
    private MultiTouchImageView currentImageView;
    private float lastX;

    public ShowImageViewPager(Context context) {
        super(context);
    }

    public ShowImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The picture of the page now shown; set again on each page change.
     */
    public void setCurrentImageView(MultiTouchImageView imageView) {
        currentImageView = imageView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_MOVE && currentImageView != null
                && currentImageView.getScale() > 1f) {
            float deltaX = x - lastX;
            lastX = x;
            // 向右拖看左边，向左拖看右边：图片还没到那一边的边缘时交给图片
            if ((deltaX > 0 && !currentImageView.isAtLeftEdge())
                    || (deltaX < 0 && !currentImageView.isAtRightEdge())) {
                return false;
            }
        }
        lastX = x;
        return super.onInterceptTouchEvent(event);
    }
}
