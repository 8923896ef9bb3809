// Stand-in for youth Banner 1.4's AccordionTransformer (the code's com.youth.banner.h.b_2, the first
// transformer after the abstract base): pages fold in and out like an accordion while the pager swipes.
package com.youth.banner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class AccordionTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // The page is held in place (the pager's own slide is undone) and scaled from its outer
        // edge; pages one full page or more away are hidden.
        page.setTranslationX(-page.getWidth() * position);
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        page.setPivotY(0);
        page.setPivotX(position < 0 ? 0 : page.getWidth());
        page.setScaleX(position < 0 ? 1f + position : 1f - position);
    }
}
