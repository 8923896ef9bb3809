package com.belbenex.lvke.anim;

import android.view.View;

import com.belbenex.lvke.view.BaseTransformer;

/**
 * Remove position-caused transformations from a page. Prevents page from
 * sliding to the left or sliding to the right when a current page slides
 * underneath.
 */
public class StackTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        // Pages to the right are shifted back by their own offset so they stay put under the
        // current page; position 0.4 on a 1000px page gives -400px.
        view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
    }
}
