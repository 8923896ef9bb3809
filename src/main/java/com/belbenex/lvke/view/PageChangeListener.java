package com.belbenex.lvke.view;

/**
 * Told by a PagerAdapter when its pages have changed.
 */
public interface PageChangeListener {
    void onPageChanged();
}
