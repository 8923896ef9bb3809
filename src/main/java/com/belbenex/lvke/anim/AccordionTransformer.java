package com.belbenex.lvke.anim;

import android.view.View;

import com.belbenex.lvke.view.BaseTransformer;

/**
 * Hides the opposite edge of the left leaving visible only the edge of the
 * right page.
 */
public class AccordionTransformer extends BaseTransformer {
    /**
     * Each side page shrinks toward its outer edge, so only the edge nearest the centre stays
     * visible.
     */
    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0 ? 0 : view.getWidth());
        // Width falls off linearly with distance: position -0.25 gives scale 0.75, and 0.5 gives
        // 0.5.
        view.setScaleX(position < 0 ? 1f + position : 1f - position);
    }
}
