package com.belbenex.lvke.anim;

import android.view.View;

import com.belbenex.lvke.view.BaseTransformer;

/**
 * Browse pages like a slide show in different directions.
 */
public class TranslateToDownTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        // This cancels the pager's horizontal slide, so pages move only vertically. Position 1
        // gives the page a Y offset of minus one page height.
        view.setTranslationX(view.getWidth() * -position);
        view.setTranslationY(-position * view.getHeight());
    }
}
