/*
 * Base for ViewPager page animations. transformPage cancels the pager's own slide, resets
 * rotation, scale, pivot and alpha, then passes the page and its offset to the subclass.
 */
package com.belbenex.lvke.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 翻页动画基类: 先撤销 ViewPager 自身的平移, 让页面叠在原位, 再由子类按 position 变换;
 * 离开一页以上的页面隐藏。
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    /**
     * @param position 当前页为 0, 左边一页为 -1, 右边一页为 1
     */
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        // At position 1 on a 1080 px page this gives -1080, which moves the page back onto the
        // current one.
        view.setTranslationX(-view.getWidth() * position);
        view.setTranslationY(0);
        view.setRotation(0);
        view.setRotationX(0);
        view.setRotationY(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);
        // Pages a full page or more away are hidden; a subclass may still change alpha afterwards.
        view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        onTransform(view, position);
    }
}
