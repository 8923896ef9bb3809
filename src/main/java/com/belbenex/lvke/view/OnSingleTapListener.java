package com.belbenex.lvke.view;

/**
 * Told by a MultiTouchImageView when it is tapped once (a tap that is not part of a double tap).
 */
public interface OnSingleTapListener {
    void onSingleTap();
}
