/*
 * Shrinks a page on both axes by one minus the absolute position, pivoting on its left edge for
 * negative positions and on its right edge otherwise; for example, position -0.25 gives scale 0.75
 * with pivot 0.
 */
package com.belbenex.lvke.anim;

import android.view.View;

import com.belbenex.lvke.view.BaseTransformer;

public class ScaleInOutTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0 ? 0 : view.getWidth());
        view.setPivotY(view.getHeight() / 2.0f);
        float scale = position < 0 ? 1f + position : 1f - position;

        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
