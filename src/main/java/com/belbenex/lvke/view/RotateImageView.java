package com.belbenex.lvke.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the picture being rotated on the image handling screen; the screen rotates the bitmap
 * itself and sets it again, so the view only keeps it fitted and centered.
 */
public class RotateImageView extends ImageView {
    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
