/*
 * Shrinks a page about its centre by one minus the absolute position and makes it transparent
 * outside [-1, 1]; for example, position 0.5 gives scale 0.5 on both axes.
 */
package com.belbenex.lvke.anim;

import android.view.View;

import com.belbenex.lvke.view.BaseTransformer;

public class ZoomInTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        float scale = position < 0 ? position + 1f : 1f - position;

        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * .5f);
        view.setPivotY(view.getHeight() * .5f);
        view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
    }
}
