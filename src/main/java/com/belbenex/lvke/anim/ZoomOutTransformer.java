package com.belbenex.lvke.anim;

import android.view.View;

import com.belbenex.lvke.view.BaseTransformer;

/**
 * Enlarges pages as they move away from the center and fades them out.
 */
public class ZoomOutTransformer extends BaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // The page grows with distance from the centre: position ±0.5 gives 1.5x.
        float scale = Math.abs(position) + 1f;

        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        // Since scale - 1 equals |position|, alpha is 1 - |position| inside [-1, 1], e.g. 0.5 at
        // ±0.5. Pages further away get alpha 0.
        view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
    }
}
