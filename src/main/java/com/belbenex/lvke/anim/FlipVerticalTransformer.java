/*
 * Rotates each page about its horizontal centre line by -180 times position, and makes it fully
 * transparent once it turns past edge-on; for example, position 0.6 gives rotation -108, so alpha
 * is 0.
 */
package com.belbenex.lvke.anim;

import android.view.View;

import com.belbenex.lvke.view.BaseTransformer;

/**
 * This transformation will flip your pages vertically
 */
public class FlipVerticalTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        float rotation = -180f * position;
        view.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationX(rotation);
    }
}
