package com.belbenex.lvke.anim;

import android.view.View;

import com.belbenex.lvke.view.BaseTransformer;

/**
 * Browse pages like a slide show in different directions.
 */
public class TranslateToUpTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        // This cancels the pager's horizontal slide, so pages move only vertically.
        view.setTranslationX(view.getWidth() * -position);
        // The Y offset has the opposite sign to TranslateToDownTransformer: position 1 moves the
        // page down by one page height.
        view.setTranslationY(position * view.getHeight());
    }
}
